/*
 * Checks how MainActivity imports a background picture. With no stored image, the new-drawing
 * dialog opens at startup, and each source button starts an activity for result. The test answers
 * that request through Robolectric's ShadowActivity, then reads the stored path through GameLogic
 * and checks where the file ended up. BrowserActivity, the VK photo list shown by
 * imageHandler.showVkPhotos, and SelectImageImpl's temp-file naming are also exercised directly.
 */
package com.velvato.trace.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vk.sdk.api.model.VKPhotoArray;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    MainActivity activity;
    /**
     * Built on the activity, so it reads the same stored image path the activity writes.
     */
    GameLogic game;

    @Before
    public void open() {
        // No image path is set first, so the new-drawing dialog that choose relies on is open
        // after setup.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        game = new GameLogic(activity);
    }

    /** Presses a choice of the new-drawing dialog that opens when there is no picture yet. */
    ShadowActivity.IntentForResult choose(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // The test answers through receiveResult with this same intent.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    File picture() {
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        // The picture is blank; only the saved file and its path matter to the tests.
        return new File(SelectImageImpl.saveTempBitmap(activity, bitmap));
    }

    @Test
    public void cameraPictureBecomesTheBackgroundAndStaysForTheNextStart() throws Exception {
        ShadowActivity.IntentForResult request = choose(R.id.camera_btn);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes a PNG to the EXTRA_OUTPUT uri in place of the camera app.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        String path = game.getImagePath();
        // The stored path ends with the output uri's last segment, and that file is non-empty.
        assertTrue(path.endsWith(output.getLastPathSegment()));
        assertTrue(new File(path).length() > 0);

        // A second MainActivity reads the same path and opens no new dialog, so the count of shown
        // dialogs is unchanged.
        int dialogs = ShadowDialog.getShownDialogs().size();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(path, new GameLogic(again).getImagePath());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void galleryPictureIsCopiedIntoAFileOfTheApp() {
        ShadowActivity.IntentForResult request = choose(R.id.gallery_btn);
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        File chosen = picture();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        File copy = new File(game.getImagePath());
        // The gallery file is copied to a different file of the same length inside the app's
        // Pictures folder.
        assertNotEquals(chosen, copy);
        assertEquals(chosen.length(), copy.length());
        assertEquals(new File(activity.getFilesDir(), "Pictures"), copy.getParentFile());
    }

    @Test
    public void webCaptureBecomesTheBackground() {
        ShadowActivity.IntentForResult request = choose(R.id.web_btn);
        assertEquals(BrowserActivity.class.getName(), request.intent.getComponent().getClassName());
        String path = picture().getAbsolutePath();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("imagePath", path));
        // The browser's "imagePath" extra is stored as given.
        assertEquals(path, game.getImagePath());
    }

    @Test
    public void cancelledAndUnknownResultsChangeNothing() {
        ShadowActivity.IntentForResult request = choose(R.id.gallery_btn);
        Intent data = new Intent().setData(Uri.fromFile(picture())).putExtra("imagePath", "/x.png");
        // The data carries both a uri and an imagePath, yet a cancelled result and these request
        // codes passed straight to imageHandler must leave the stored path empty.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, data);
        activity.imageHandler.onActivityResult(14, Activity.RESULT_OK, data);
        activity.imageHandler.onActivityResult(15, Activity.RESULT_OK, data);
        activity.imageHandler.onActivityResult(99, Activity.RESULT_OK, data);
        assertEquals("", game.getImagePath());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void browserLoadsWhatIsTypedCapturesAndBackReturnsNothing() throws Exception {
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        BrowserActivity browser = controller.get();
        EditText address = (EditText) browser.findViewById(R.id.navigationUrl);
        address.setText("red apples");
        // Plain words are loaded as a search with the space encoded as %20, while a full address
        // is loaded exactly as typed.
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        String loaded = shadowOf((android.webkit.WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("https://google.com/search?q=red%20apples", loaded);
        address.setText("https://example.com/Red?Kind=Apple");
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://example.com/Red?Kind=Apple", shadowOf((android.webkit.WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());

        // Robolectric's WebView takes no size from layout; a device gives it the screen's.
        for (String edge : new String[]{"mRight", "mBottom"}) {
            // Setting mRight and mBottom to 300 gives the WebView a 300×300 size, so capture has
            // pixels to save.
            java.lang.reflect.Field field = android.view.View.class.getDeclaredField(edge);
            field.setAccessible(true);
            field.setInt(browser.findViewById(R.id.webview), 300);
        }
        browser.findViewById(R.id.capture).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        // Capture finishes with RESULT_OK and an "imagePath" extra naming a file that exists.
        assertTrue(new File(shadowOf(browser).getResultIntent().getStringExtra("imagePath")).exists());

        BrowserActivity other = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // The back menu item finishes a fresh browser with RESULT_CANCELED.
        shadowOf(other).clickMenuItem(R.id.action_back);
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }

    @Test
    public void vkontakteLogsInAndAChosenPhotoBecomesTheBackground() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.vkontakte_btn).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        // Login starts the VK SDK's own activity, matched by class name.
        assertEquals("com.vk.sdk.VKServiceActivity", login.getComponent().getClassName());

        String photo = Uri.fromFile(picture()).toString();
        VKPhotoArray photos = new VKPhotoArray();
        // Both items point their photo fields at the local test file; only the second also has
        // photo_604.
        photos.parse(new JSONObject("{\"response\":{\"count\":2,\"items\":["
                + "{\"id\":1,\"owner_id\":5,\"text\":\"Sea\",\"photo_130\":\"" + photo + "\"},"
                + "{\"id\":2,\"owner_id\":5,\"text\":\"Cat\",\"photo_130\":\"" + photo + "\",\"photo_604\":\"" + photo + "\"}]}}"));
        activity.imageHandler.showVkPhotos(photos);
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = list.getListView();
        assertEquals(2, rows.getAdapter().getCount());
        // The adapter's row for position 1 shows that item's text, "Cat".
        TextView caption = (TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.txt);
        assertEquals("Cat", caption.getText().toString());

        rows.performItemClick(null, 1, 1);
        // The chosen photo is fetched asynchronously, so this polls up to 100 times with 20 ms
        // sleeps, idling the main looper, until a path is stored.
        for (int i = 0; i < 100 && game.getImagePath().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File background = new File(game.getImagePath());
        assertEquals(new File(activity.getFilesDir(), "Pictures"), background.getParentFile());
    }

    @Test
    public void everyImportGetsAFileOfItsOwnSoTheNewPictureShows() {
        // Each getTempFile call yields a new file, and saving the same bitmap twice gives two
        // paths.
        assertNotEquals(SelectImageImpl.getTempFile(activity), SelectImageImpl.getTempFile(activity));
        Bitmap red = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        String first = SelectImageImpl.saveTempBitmap(activity, red);
        String second = SelectImageImpl.saveTempBitmap(activity, red);
        assertNotEquals(first, second);
    }
}
