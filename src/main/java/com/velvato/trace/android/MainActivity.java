/*
 * Runs the drawing screen. It sets up a full-screen window and a DrawingView, and toolbar click
 * handlers turn taps into mode, color, brush, opacity and zoom changes on that view. Dialogs
 * collect colors, thickness, share targets and settings, and their callbacks write the chosen
 * values back to the view. Image loading goes through SelectImageImpl, which receives every
 * activity result. The view reports undo availability, mode changes and picked colors back through
 * the DrawViewListener callbacks, and the drawing is saved each time the activity stops.
 */
package com.velvato.trace.android;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.samples.apps.friendlypix.FeedsActivity;
import com.google.firebase.samples.apps.friendlypix.NewPostActivity;
import com.vk.sdk.VKSdk;

import eltos.simpledialogfragment.SimpleDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class MainActivity extends AppCompatActivity implements SimpleDialog.OnDialogResultListener, DrawViewListener {

    private final static int REQUEST_GALLERY_VISIT = 14;
    private final static int REQUEST_NEW_POST = 15;

    public final static int REQUEST_CAMERA = 10;
    /**
     * The request codes derive from REQUEST_CAMERA, so files, gallery and share get 11, 12 and 13;
     * gallery visit (14) and new post (15) follow on, so all six codes are distinct.
     */
    public final static int REQUEST_FILES = REQUEST_CAMERA + 1;
    public final static int REQUEST_GALLERY = REQUEST_CAMERA + 2;
    private final static int REQUEST_SHARE = REQUEST_CAMERA + 3;

    private final static String TAG = "MainActivity";

    private DrawingView drawView;
    private float smallBrush, mediumBrush, largeBrush;

    /**
     * The three arrays below are parallel by index: the button at drawButtons[i] shows
     * drawButtonsImages[i] normally and drawButtonsSelImages[i] when its mode is active.
     */
    static final int[] drawButtons = {R.id.zoom_btn, R.id.pen_btn, R.id.spray_btn, R.id.fill_btn, R.id.eraser_btn};

    static final int[] drawButtonsImages = { R.drawable.move, R.drawable.pen, R.drawable.spray, R.drawable.fill, R.drawable.eraser};
    static final int[] drawButtonsSelImages = { R.drawable.moves, R.drawable.pens, R.drawable.sprays, R.drawable.fills, R.drawable.erasers};

    ImageButton undoBtn;

    SelectImageImpl imageHandler;

    FireTracker tracker;
    IntentFilter filter;


    public static final String INTENT_FILTER_LIKE = "com.velvato.trace.mainactivity.likerecived";

    /**
     * Shows the broadcast's "data" extra as an error message when a like broadcast arrives. It is
     * registered in onCreate and unregistered in onDestroy, so it only fires while this activity
     * exists.
     */
    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(INTENT_FILTER_LIKE) && imageHandler != null) {
                ErrorUtil.showError(MainActivity.this.getApplicationContext(), intent.getStringExtra("data"));
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initRecentColor();

        filter = new IntentFilter(INTENT_FILTER_LIKE);
        registerReceiver(myReceiver, filter);

        // The window feature must be requested before setContentView further down, or Android
        // rejects the request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        VKSdk.initialize(this);

        View decorView = getWindow().getDecorView();

        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        android.app.ActionBar actionBar =  getActionBar();
        if(actionBar != null){
            actionBar.hide();
        }

        tracker = new FireTracker();
        tracker.Initialize(this);

        imageHandler = new SelectImageImpl(this);
        setContentView(R.layout.activity_main);
        drawView = (DrawingView)findViewById(R.id.drawing);

        // Brush sizes come from integer resources stored as floats; only the small size is applied
        // at start.
        smallBrush = getResources().getInteger(R.integer.small_size);
        mediumBrush = getResources().getInteger(R.integer.medium_size);
        largeBrush = getResources().getInteger(R.integer.large_size);

        drawView.setBrushSize(smallBrush);

        drawView.setListener(this);

        undoBtn = (ImageButton)findViewById(R.id.undo_btn);
        // The undo button starts dimmed until the view reports through onUndoAvailable that an
        // undo step exists.
        undoBtn.setAlpha(0.2f);

        tracker.trackScreen("Main");

        updateDrawingButtons();
        // When no image path is stored yet, the new-image dialog opens at once, so the user has to
        // pick a source first.
        if (new GameLogic(this).getImagePath().length() == 0)
            newClicked(null);
    }

    /**
     * Holds at most five colors, most recent first, and is seeded by initRecentColor before any
     * dialog reads it.
     */
    ArrayList<Integer> recentColors = new ArrayList<Integer>();

    private void initRecentColor()
    {
        recentColors.add(Color.BLACK);
        recentColors.add(Color.WHITE);
        recentColors.add(Color.RED);
        recentColors.add(Color.GREEN);
        recentColors.add(Color.BLUE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    /**
     * Marks the active tool by comparing each button's tag with the current mode's name. A button
     * whose tag matches no mode name always shows its plain image.
     */
    void updateDrawingButtons()
    {
        DrawingView.Mode mode = drawView.getMode();

        String m = mode.toString();

        for(int i = 0; i < drawButtons.length; i++)
        {
            ImageButton v = (ImageButton)findViewById(drawButtons[i]);

            if(m.equals(v.getTag()))
                v.setImageDrawable(ContextCompat.getDrawable(this, drawButtonsSelImages[i]));
            else
                v.setImageDrawable(ContextCompat.getDrawable(this, drawButtonsImages[i]));
        }

    }


    public void paintClicked(View view){
        drawView.setMode(DrawingView.Mode.solid);
        // Besides switching to solid mode, this also resets the paint alpha to 100, the same 0–100
        // scale that the opacity dialog uses.
        drawView.setPaintAlpha(100);

    }

    public void palleteClicked(View v){
        final ColoPickerDlg dlg = new ColoPickerDlg(this);

        // A picked color is applied and recorded at once. Any command ignores its id and instead
        // arms color picking from the image; the picked color comes back through onColorPicked.
        OnSelectColorListener lst = new OnSelectColorListener(){
            @Override
            public void colorSelected(int color) {
                drawView.setColorValue(color);
                addRecentColor(color);
            }

            @Override
            public void commandSelected(int command) {

                drawView.enableColorPick();
                ErrorUtil.showToast(getApplicationContext(), "Pick color from image.", Color.BLACK);
            }
        };

        dlg.init(lst, recentColors);

        dlg.show();
    }

    /**
     * Known colors are left where they are and not moved to the front. Example: on [BLACK, WHITE,
     * RED, GREEN, BLUE], adding yellow gives six entries with yellow first, and the loop removes
     * index 5, dropping BLUE.
     */
    private void addRecentColor(int color)
    {
        int index =  recentColors.indexOf(color);
        if(index < 0){
            recentColors.add(0, color);
            while(recentColors.size() > 5){
                recentColors.remove(5);
            }
        }
    }

    public void thicknessClicked(View w){
        final ThicknessDialog dlg = new ThicknessDialog(this);

        View.OnClickListener okClcik = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                drawView.setBrushSize(dlg.getValue());
                drawView.setBrushBlur(dlg.getBrushBlur());

                dlg.dismiss();

            }
        };

        // The dialog is seeded with the current brush size, cut to an int, and the current blur.
        // OK applies both values and closes the dialog.
        dlg.init((int) drawView.getLastBrushSize(), drawView.getBrushBlur(), okClcik);

        dlg.show();

    }


    public void eraseClicked(View view){
        drawView.setMode(DrawingView.Mode.eraser);

    }

    //save drawing
    private void saveToGalleryOriginal(){
        //save drawing
        drawView.setDrawingCacheEnabled(true);
        //attempt to save
        String imgSaved = MediaStore.Images.Media.insertImage(
                getContentResolver(), drawView.getDrawingCache(),
                UUID.randomUUID().toString()+".png", "drawing");
        //feedback

        if(imgSaved!=null){
            ErrorUtil.showToast(getApplicationContext(),
                    "Drawing saved to Gallery!", Color.BLACK);
        }
        else{
            ErrorUtil.showError(getApplicationContext(),
                    "Oops! Image could not be saved.");
        }
        drawView.destroyDrawingCache();
    }

    public void opacityClicked(View view){
        openOpacityDialog();
    }

    public void openOpacityDialog(){

        final Dialog seekDialog = new Dialog(this);

        seekDialog.setTitle("Opacity level:");

        seekDialog.setContentView(R.layout.opacity_chooser);

        final TextView seekTxt = (TextView) seekDialog.findViewById(R.id.opq_txt);

        final SeekBar seekOpq = (SeekBar)seekDialog.findViewById(R.id.opacity_seek);

        // The max of 100 matches the percent label. Moving the bar only updates the label; the
        // alpha changes only when OK is pressed.
        seekOpq.setMax(100);

        int currLevel = drawView.getPaintAlpha();

        seekTxt.setText(currLevel+"%");
        seekOpq.setProgress(currLevel);

        //update txt as user interacts
        seekOpq.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekTxt.setText(Integer.toString(progress)+"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }

        } );

        Button opqBtn = (Button) seekDialog.findViewById(R.id.opq_ok);

        opqBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                drawView.setPaintAlpha(seekOpq.getProgress());

                seekDialog.dismiss();
            }
        });

        seekDialog.show();


    }

    public void openGalleryClick(View view) {

        Intent intent = new Intent(this, FeedsActivity.class) ;
        startActivityForResult(intent, REQUEST_GALLERY_VISIT);
    }

    /**
     * Each image source first clears the drawing with startNew and then hands off to the image
     * handler. Opening the shared gallery leaves the drawing alone, and an unknown id does
     * nothing.
     */
    private void capture(int id) {
        switch (id){

            case R.id.camera_btn:
                drawView.startNew();
                imageHandler.takeImageFromCamera();

                break;
            case R.id.gallery_btn:
                drawView.startNew();
                imageHandler.selectImageFromGallery();
                break;
            case R.id.web_btn:
                drawView.startNew();
                imageHandler.selectImageFromWeb();
                break;
            case R.id.vkontakte_btn:
                drawView.startNew();
                imageHandler.selectImageFromVKontakte();
                break;
            case R.id.see_gallery_btn:
                openGalleryClick(null);
                break;
        }
    }

    public void setImage(File image)
    {
        drawView.setBackgroundBitmapPath(image.getAbsolutePath());
    }

    public void resetDrawing()
    {
        drawView.setBackgroundBitmapPath(null);
    }

    /**
     * Every result goes to the image handler, including those for the gallery visit and new post
     * requests, before the default handling runs.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(imageHandler != null) {
            imageHandler.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Saving here stores the drawing each time the screen leaves the foreground, not only when
        // the activity is destroyed.
        drawView.save();
    }

    private File getSharingFile(){
        // Both share options write to this one file, so each share overwrites the last. mkdir does
        // nothing if the folder already exists.
        File imagePath = new File(this.getFilesDir(), "Pictures");
        imagePath.mkdir();
        return new File(imagePath, "shared.png");
    }

    public void shareClicked(View view){
        final ShareDialog dlg = new ShareDialog(this);

        dlg.init(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch(v.getId()){
                    case R.id.share_in_app_btn:
                        String path = getSharingFile().getAbsolutePath();

                        // If writing the image fails, nothing is sent and only an error is shown.
                        // On success, the path is handed to the image handler's send routine.
                        if(!drawView.saveForSharing(path))
                            ErrorUtil.showError(MainActivity.this.getApplicationContext(), "Sharing failed");
                        else
                            imageHandler.sendTo(path);
                        break;
                    case R.id.share_in_gallery_btn:
                        String pp = getSharingFile().getAbsolutePath();

                        if(!drawView.saveForSharing(pp))
                            ErrorUtil.showError(MainActivity.this.getApplicationContext(), "Sharing failed");
                        else{
                            // The saved file's path reaches the new-post screen as the "image"
                            // extra.
                            Bundle b = new Bundle();
                            b.putString("image", pp);

                            Intent newPostIntent = new Intent(MainActivity.this, NewPostActivity.class);
                            newPostIntent.putExtras(b);

                            startActivityForResult(newPostIntent, REQUEST_NEW_POST);
                        }
                }

                // The dialog closes after any button, including ids the switch does not handle.
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    public void eraserClicked(View view){
        drawView.setMode(DrawingView.Mode.eraser);
    }

    @Override
    public boolean onResult(@NonNull String dialogTag, int which, @NonNull Bundle extras) {
        // The chosen color is read from the color dialog's result bundle; returning true marks the
        // result as handled.
        int newPaintColor = extras.getInt("simpleColorDialog.color");

        drawView.setColorValue(newPaintColor);

        return true;
    }

    public void sprayClicked(View view){
        drawView.setMode(DrawingView.Mode.spray);

    }

    public void fillClicked(View view)
    {
        drawView.setMode(DrawingView.Mode.bucket);
    }

    private DrawingView.Mode lastMode;

    public void moveClicked(View view)
    {
        // The previous mode is remembered so that cancelZoomClicked can restore it. lastMode is
        // only set here.
        lastMode = drawView.getMode();
        drawView.setMode(DrawingView.Mode.zoom);

        findViewById(R.id.move_panel).setVisibility(View.VISIBLE);
        findViewById(R.id.paint_panel).setVisibility(View.INVISIBLE);

        // The parent panel is invalidated and re-laid out so the swap between the move and paint
        // panels takes effect.
        findViewById(R.id.paint_parent_panel).invalidate();
        findViewById(R.id.paint_parent_panel).forceLayout();
    }

    public void cancelZoomClicked(View view)
    {
        findViewById(R.id.move_panel).setVisibility(View.INVISIBLE);
        findViewById(R.id.paint_panel).setVisibility(View.VISIBLE);

        findViewById(R.id.paint_parent_panel).invalidate();
        findViewById(R.id.paint_parent_panel).forceLayout();

        drawView.setMode(lastMode);
    }

    public void zoomInClicked(View view)
    {
        drawView.addZoom(true);
    }

    public void zoomOutClicked(View view)
    {
        drawView.addZoom(false);
    }

    public void hideBackgroundClicked(View view){
        drawView.setBgImageVisible(!drawView.isBgImageVisible());
    }

    public void transparentDrawClicked(View view)
    {
        drawView.setTransparentDraw(!drawView.isTransparentDraw());
    }

    public void newClicked(View view){
        final StartNewDialog dlg = new StartNewDialog(this);

        dlg.init(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is dismissed before the capture starts, so it does not stay open
                // behind the camera, gallery or web screen.
                dlg.dismiss();

                capture(v.getId());
            }
        });

        dlg.show();
    }


    public void undoClicked(View view){
        drawView.undo();
        view.setAlpha(0.5f);

    }

    public void settingsClicked(View view)
    {
        final SettingsDialog dlg = new SettingsDialog(this);

        // The dialog is seeded with the current transparency and background states. Its toggle
        // buttons reuse the same click handlers as the toolbar, so each click flips the current
        // value.
        dlg.init(drawView.isTransparentDraw(), drawView.isBgImageVisible(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (v.getId())
                {
                    case R.id.hide_bg_btn:
                        hideBackgroundClicked(v);
                        break;
                    case R.id.transparent_drawing_btn:
                        transparentDrawClicked(v);
                        break;
                    case R.id.privacy_btn:
                        try
                        {
                            String url = "http://drawing-app.example/policies/privacy-policy.htm";
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        }
                        catch(Exception ex)
                        {
                            ErrorUtil.showError(MainActivity.this.getApplicationContext(), "An error during opening privacy policy occured. http://drawing-app.example/policies/privacy-policy.htm");
                        }
                        break;
                    case R.id.help_btn:
                        showHelp();
                        break;

                }

                dlg.dismiss();
            }
        });

        dlg.show();

    }

    @Override
    public void onUndoAvailable(boolean yes) {
        // The button is fully opaque when undo is available and dimmed to 0.2 otherwise.
        undoBtn.setAlpha(yes ? 1f : 0.2f);
    }

    @Override
    public void onModeChanged() {
        updateDrawingButtons();
    }

    @Override
    public void onColorPicked(int paintColor) {
        addRecentColor(paintColor);
    }

    public void showHelp(){
        final Dialog dlg = new Dialog(this);

        dlg.setTitle("Help");

        dlg.setContentView(R.layout.help_dlg);

        // The dialog's own window attributes are copied and stretched to fill the screen, then
        // applied once the dialog is showing.
        WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
        lp.copyFrom(dlg.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        dlg.findViewById(R.id.help_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.show();
        dlg.getWindow().setAttributes(lp);
    }
}
