/*
 * Drives MainActivity's drawing screen under Robolectric with real rendering, so strokes, fills
 * and saved PNGs hold actual pixels. Before each test a stored image path is set, the activity is
 * built, and its DrawingView is found. Helpers send down, move and up touch events and read back
 * the PNG the view saves in the files directory. Assertions compare pixels, the view's mode and
 * paint values, and the dialogs, toasts and intents the activity produces. DrawingView and
 * ImageUtil are also called directly where no button exists, e.g. setColorValue, setPaintAlpha and
 * removeMargins2.
 */
package com.velvato.trace.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.samples.apps.friendlypix.FeedsActivity;
import com.google.firebase.samples.apps.friendlypix.NewPostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * NATIVE graphics mode makes Robolectric draw onto bitmaps for real, which every getPixel
 * assertion here needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingScreenTest {

    /**
     * Kept so a test can drive the activity through pause, stop and destroy and then reopen it.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    DrawingView drawing;

    @Before
    public void open() {
        // A stored picture keeps the new-drawing dialog from opening at the start.
        new GameLogic(org.robolectric.RuntimeEnvironment.getApplication()).setImagePath("/none.png");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        drawing = (DrawingView) activity.findViewById(R.id.drawing);
    }

    void press(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Sends down at the start, one move at the midpoint and up at the end. For stroke(20, 20, 60,
     * 20) the move lands on (40, 20), the pixel the tests check. Equal start and end points make a
     * tap, which fill mode uses as its seed.
     */
    void stroke(float x1, float y1, float x2, float y2) {
        drawing.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        drawing.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        drawing.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /**
     * Saves first so img.png reflects the current canvas; each call rewrites the file, so two
     * calls in one assertion line save twice.
     */
    Bitmap drawn() {
        drawing.save();
        return BitmapFactory.decodeFile(activity.getFilesDir() + "/img.png");
    }

    /**
     * Returns the most recently created dialog, so it must be called after the dialog under test
     * has been opened.
     */
    Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void penDrawsInTheChosenColour() {
        drawing.setColorValue(Color.RED);
        press(R.id.pen_btn);
        stroke(20, 20, 60, 20);
        // (40, 20) lies on the stroke, while (40, 40) is 20 px below it and stays fully
        // transparent (0).
        assertEquals(Color.RED, drawn().getPixel(40, 20));
        assertEquals(0, drawn().getPixel(40, 40));

        // A name that is not a colour draws with that drawable as a pattern.
        drawing.setColor("heart_full");
        stroke(20, 60, 60, 60);
        // The expected colour is taken from the decoded heart_full resource at (40, 12), the point
        // the test expects to match drawn (40, 60).
        assertEquals(BitmapFactory.decodeResource(activity.getResources(), R.drawable.heart_full).getPixel(40, 12), drawn().getPixel(40, 60));
    }

    @Test
    public void toolButtonsSelectTheirModeAndArt() {
        press(R.id.spray_btn);
        assertEquals(DrawingView.Mode.spray, drawing.getMode());
        press(R.id.fill_btn);
        assertEquals(DrawingView.Mode.bucket, drawing.getMode());
        press(R.id.eraser_btn);
        assertEquals(DrawingView.Mode.eraser, drawing.getMode());
        // getCreatedFromResId shows the eraser button switched to the erasers art while the pen
        // button kept pen.
        assertEquals(R.drawable.erasers, shadowOf(((android.widget.ImageButton) activity.findViewById(R.id.eraser_btn)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.pen, shadowOf(((android.widget.ImageButton) activity.findViewById(R.id.pen_btn)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void sprayFillAndEraserChangeTheDrawing() {
        press(R.id.spray_btn);
        stroke(30, 30, 40, 30);
        // Spray dots vary, so the test only checks that some non-blank content exists;
        // removeMargins2 returns null for a blank bitmap, as the fill test shows.
        assertNotNull(ImageUtil.removeMargins2(drawn(), 0));

        drawing.setColorValue(Color.BLUE);
        press(R.id.fill_btn);
        // A zero-length stroke is a tap at (300, 300); the fill must reach (5, 300), far from the
        // tap.
        stroke(300, 300, 300, 300);
        assertEquals(Color.BLUE, drawn().getPixel(5, 300));

        press(R.id.eraser_btn);
        stroke(5, 300, 50, 300);
        // Erasing along y = 300 clears (20, 300) but leaves (20, 250), above the stroke, blue.
        assertEquals(0, drawn().getPixel(20, 300));
        assertEquals(Color.BLUE, drawn().getPixel(20, 250));

        // Dragging the pen by its handle moves it and erases nothing.
        float handle = drawing.detailPenPointY + drawing.detailPenHeight * 0.9f;
        stroke(drawing.detailPenPointX, handle, 200, handle);
        assertEquals(Color.BLUE, drawn().getPixel(100, 100));
    }

    @Test
    public void fillStopsAtALineAndCropKeepsOnlyWhatIsDrawn() {
        // A full-height line at x = 150 splits the canvas, so the tap at (10, 10) fills only the
        // left part: bottom-left turns blue, (200, 10) stays 0.
        stroke(150, 0, 150, drawing.getHeight());
        drawing.setColorValue(Color.BLUE);
        press(R.id.fill_btn);
        stroke(10, 10, 10, 10);
        assertEquals(Color.BLUE, drawn().getPixel(10, drawing.getHeight() - 1));
        assertEquals(0, drawn().getPixel(200, 10));

        Bitmap dots = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        dots.setPixel(2, 3, Color.RED);
        dots.setPixel(6, 7, Color.RED);
        // Red pixels at (2, 3) and (6, 7) bound columns 2–6 and rows 3–7, giving 5×5; (6, 7) moves
        // to (4, 4) in the crop.
        Bitmap cropped = ImageUtil.removeMargins2(dots, 0);
        assertEquals(5, cropped.getWidth());
        assertEquals(5, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(4, 4));
        // A bitmap with no drawn pixel crops to null.
        assertNull(ImageUtil.removeMargins2(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 0));
    }

    @Test
    public void undoTakesBackOnlyTheLastStroke() {
        stroke(20, 20, 60, 20);
        // Undo brings back the earlier strokes as they were, whatever the pen's opacity.
        drawing.setPaintAlpha(50);
        stroke(20, 60, 60, 60);
        press(R.id.undo_btn);
        // The first stroke is back at full black even though the alpha was changed to 50 after it
        // was drawn.
        assertEquals(Color.BLACK, drawn().getPixel(40, 20));
        assertEquals(0, drawn().getPixel(40, 60));
        stroke(20, 60, 60, 60);
        // A second undo in a row still leaves the first stroke in place.
        press(R.id.undo_btn);
        press(R.id.undo_btn);
        assertEquals(Color.BLACK, drawn().getPixel(40, 20));
    }

    @Test
    public void zoomPanelReplacesToolsAndBackRestoresTheTool() {
        press(R.id.spray_btn);
        // Spray is chosen first so the test can check zoom hands back that same mode.
        press(R.id.zoom_btn);
        assertEquals(DrawingView.Mode.zoom, drawing.getMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.move_panel).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.paint_panel).getVisibility());
        ViewGroup move = (ViewGroup) activity.findViewById(R.id.move_panel);
        // After the move panel's first three children are clicked, the mode is spray again and the
        // paint panel is visible.
        move.getChildAt(0).performClick();
        move.getChildAt(1).performClick();
        move.getChildAt(2).performClick();
        assertEquals(DrawingView.Mode.spray, drawing.getMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.paint_panel).getVisibility());
    }

    @Test
    public void paletteCellSetsColourAndLongPressMixes() {
        // Called directly with null in place of the clicked view.
        activity.palleteClicked(null);
        Dialog palette = latestDialog();
        // Idling runs the pending layout so the pick button has a real size before it is drawn
        // into a bitmap.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View pick = palette.findViewById(R.id.pick_color_from_bg);
        Bitmap shown = Bitmap.createBitmap(pick.getWidth(), pick.getHeight(), Bitmap.Config.ARGB_8888);
        pick.draw(new Canvas(shown));
        // The pick button shows its art, a brown disc, at the cell size.
        assertEquals(0xFF8D6E63, shown.getPixel(pick.getWidth() / 2, pick.getHeight() / 2));
        ViewGroup grid = (ViewGroup) palette.findViewById(R.id.color_parent);
        // The grid has 9 rows of 13 cells; the test uses the cell at row 4, column 6.
        assertEquals(9, grid.getChildCount());
        assertEquals(13, ((ViewGroup) grid.getChildAt(0)).getChildCount());
        Button cell = (Button) ((ViewGroup) grid.getChildAt(4)).getChildAt(6);
        int colour = ((ColorDrawable) cell.getBackground()).getColor();
        cell.performClick();
        assertEquals(colour, drawing.getPaintColor());
        // Choosing a cell sets the paint colour and closes the palette.
        assertFalse(palette.isShowing());

        activity.palleteClicked(null);
        Dialog again = latestDialog();
        // The colour just chosen heads the recent list in the reopened palette.
        assertEquals(colour, ((ColorDrawable) again.findViewById(R.id.recent1).getBackground()).getColor());
        // The oldest recent colour, blue, is the one dropped.
        assertEquals(Color.GREEN, ((ColorDrawable) again.findViewById(R.id.recent5).getBackground()).getColor());
        cell = (Button) ((ViewGroup) ((ViewGroup) again.findViewById(R.id.color_parent)).getChildAt(2)).getChildAt(3);
        // A real long press opens the mixer, and its release selects nothing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Down, one second of looper time so the long-press timeout fires, then up with event time
        // 1000.
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 2, 2, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The palette stays open behind the mixer, since the long press selects nothing.
        assertTrue(again.isShowing());
        Dialog mixer = latestDialog();
        View picker = mixer.findViewById(R.id.hslMixer);
        // The mixer's picker is measured and laid out by hand at 260×260 so the touch at (1, 108)
        // has a fixed position.
        picker.measure(View.MeasureSpec.makeMeasureSpec(260, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(260, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 260, 260);
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 108, 0));
        mixer.findViewById(R.id.hslOk).performClick();
        int mixed = drawing.getPaintColor();
        // The mixed colour must be near pure red: red above 240, green and blue below 16.
        assertTrue(Color.red(mixed) > 240 && Color.green(mixed) < 16 && Color.blue(mixed) < 16);
        // OK in the mixer also closes the palette underneath it.
        assertFalse(again.isShowing());
    }

    @Test
    public void pickFromPictureTakesTheBackgroundColour() throws Exception {
        Bitmap green = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        // The 40×40 background is all green, so wherever the tap lands after choosing
        // pick-from-picture, green is sampled.
        activity.setImage(new File(SelectImageImpl.saveTempBitmap(activity, green)));
        activity.palleteClicked(null);
        latestDialog().findViewById(R.id.pick_color_from_bg).performClick();
        stroke(10, 10, 10, 10);
        assertEquals(Color.GREEN, drawing.getPaintColor());
    }

    @Test
    public void thicknessAppliesSizeAndBlurOnlyOnOk() {
        activity.thicknessClicked(null);
        Dialog dlg = latestDialog();
        // The size bar starts at 5, and moving the bars changes nothing until thickness_ok is
        // pressed.
        assertEquals(5, ((SeekBar) dlg.findViewById(R.id.size_seek)).getProgress());
        ((SeekBar) dlg.findViewById(R.id.size_seek)).setProgress(30);
        ((SeekBar) dlg.findViewById(R.id.blur_seek)).setProgress(40);
        assertEquals(5f, drawing.getLastBrushSize(), 0);
        dlg.findViewById(R.id.thickness_ok).performClick();
        assertEquals(30f, drawing.getLastBrushSize(), 0);
        assertEquals(40, drawing.getBrushBlur());
        assertFalse(dlg.isShowing());
    }

    @Test
    public void opacityButtonOpensTheChooserAndOkApplies() {
        press(R.id.opacity_btn);
        Dialog dlg = latestDialog();
        assertEquals("100%", ((TextView) dlg.findViewById(R.id.opq_txt)).getText().toString());
        ((SeekBar) dlg.findViewById(R.id.opacity_seek)).setProgress(50);
        assertEquals("50%", ((TextView) dlg.findViewById(R.id.opq_txt)).getText().toString());
        // The opacity dialog shows its title.
        assertEquals(View.VISIBLE, dlg.findViewById(android.R.id.title).getVisibility());
        dlg.findViewById(R.id.opq_ok).performClick();
        assertEquals(50, drawing.getPaintAlpha());

        // With transparent drawing, the stroke keeps the opacity through the frame drawn on the way.
        drawing.setTransparentDraw(true);
        drawing.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        drawing.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, 20, 0));
        // A frame drawn before ACTION_UP must not make the finished stroke lose its opacity.
        drawing.draw(new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888)));
        drawing.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 20, 0));
        // 50% opacity is expected to come out as alpha 128 of 255.
        assertEquals(128, Color.alpha(drawn().getPixel(40, 20)));
    }

    @Test
    public void settingsSwitchBackgroundAndTransparencyAndOpenPolicyAndHelp() {
        activity.settingsClicked(null);
        Button hide = (Button) latestDialog().findViewById(R.id.hide_bg_btn);
        // The hide button's label flips to "Show background" once the background is hidden.
        assertEquals("Hide background", hide.getText().toString());
        hide.performClick();
        assertFalse(drawing.isBgImageVisible());
        activity.settingsClicked(null);
        assertEquals("Show background", ((Button) latestDialog().findViewById(R.id.hide_bg_btn)).getText().toString());
        latestDialog().findViewById(R.id.transparent_drawing_btn).performClick();
        assertTrue(drawing.isTransparentDraw());

        activity.settingsClicked(null);
        latestDialog().findViewById(R.id.privacy_btn).performClick();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // The privacy button opens an ACTION_VIEW intent with an http address.
        assertEquals("http", policy.getData().getScheme());

        activity.settingsClicked(null);
        latestDialog().findViewById(R.id.help_btn).performClick();
        Dialog help = latestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.help_close).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void newDrawingOffersFiveSourcesAndOpensTheGallery() {
        activity.newClicked(null);
        Dialog dlg = latestDialog();
        // Four source buttons are checked here; the gallery button is clicked below.
        for (int id : new int[]{R.id.camera_btn, R.id.gallery_btn, R.id.web_btn, R.id.vkontakte_btn}) {
            assertTrue(dlg.findViewById(id) instanceof Button);
        }
        dlg.findViewById(R.id.see_gallery_btn).performClick();
        assertFalse(dlg.isShowing());
        assertEquals(FeedsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareInAppSendsTheCroppedDrawingOrSaysItFailed() {
        activity.shareClicked(null);
        latestDialog().findViewById(R.id.share_in_app_btn).performClick();
        // With nothing drawn yet, in-app sharing shows the failure toast.
        assertEquals("Sharing failed", ShadowToast.getTextOfLatestToast());

        stroke(20, 20, 60, 20);
        activity.shareClicked(null);
        latestDialog().findViewById(R.id.share_in_app_btn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser; the ACTION_SEND intent is inside it as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        Bitmap shared = BitmapFactory.decodeFile(activity.getFilesDir() + "/Pictures/shared.png");
        // The shared picture is narrower than 60 px, so it was cropped around the stroke. Its
        // top-left pixel is white, so it has a white background, not a transparent one.
        assertTrue(shared.getWidth() < 60);
        assertEquals(Color.WHITE, shared.getPixel(0, 0));
    }

    @Test
    public void shareInGalleryOpensNewPostWithTheImage() {
        stroke(20, 20, 60, 20);
        activity.shareClicked(null);
        latestDialog().findViewById(R.id.share_in_gallery_btn).performClick();
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPostActivity.class.getName(), post.getComponent().getClassName());
        // The new-post activity receives an "image" path that exists on disk.
        assertTrue(new File(post.getStringExtra("image")).exists());
    }

    @Test
    public void drawingIsSavedOnStopAndComesBack() {
        stroke(20, 20, 60, 20);
        // Shuts the activity down fully; open() then builds a new one, which must show the earlier
        // stroke again.
        controller.pause().stop().destroy();
        open();
        assertEquals(Color.BLACK, drawn().getPixel(40, 20));
    }

    @Test
    public void likeBroadcastColourResultAndScreenTracking() {
        activity.sendBroadcast(new Intent(MainActivity.INTENT_FILTER_LIKE).putExtra("data", "Somebody likes your drawing"));
        // Idling the main looper delivers the broadcast to the activity's receiver.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Somebody likes your drawing", ShadowToast.getTextOfLatestToast());

        Bundle extras = new Bundle();
        extras.putInt("simpleColorDialog.color", Color.MAGENTA);
        // A "color" result carries the chosen colour under "simpleColorDialog.color".
        activity.onResult("color", 0, extras);
        assertEquals(Color.MAGENTA, drawing.getPaintColor());

        boolean tracked = false;
        // ShadowLog keeps every Log call. Screen tracking counts as done if any line under the
        // "FirebaseAnalytics" tag mentions "Main".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) tracked |= item.msg.contains("Main");
        assertTrue(tracked);
    }
}
