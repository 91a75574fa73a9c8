/*
 * Starts one activity for each picture source and handles what comes back in onActivityResult,
 * which the owning MainActivity must forward. Camera pictures go straight into a fresh file held
 * in cameraFile. Gallery and VKontakte pictures are copied by save into fresh files, and the web
 * source returns a path; each path ends in MainActivity.setImage. VKontakte goes through login
 * first when needed, then a photo list dialog, then DownloadTask off the main thread. getTempFile
 * names every new file, and sendTo shares a file out through the same FileProvider authority.
 */
package com.velvato.trace.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKPhotoArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.UUID;

/**
 * Gets the picture to trace from the camera, the gallery, a web page or VKontakte, and offers the
 * drawing to other apps. Results come back through MainActivity.onActivityResult; each chosen
 * picture is copied to a file of its own and shown with MainActivity.setImage.
 */
public class SelectImageImpl {

    /**
     * Must equal the authority of the FileProvider the app declares, or getUriForFile throws.
     */
    static final String FILE_PROVIDER = "com.velvato.trace.android.fileprovider";

    private final MainActivity activity;
    /**
     * The file reserved for the camera's output: set before the camera starts and read when its
     * result arrives.
     */
    private File cameraFile;

    public SelectImageImpl(MainActivity activity) {
        this.activity = activity;
    }

    public void takeImageFromCamera() {
        cameraFile = getTempFile(activity);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes into cameraFile through a content URI, and the flag below gives that
        // app write access to the URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, FILE_PROVIDER, cameraFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, MainActivity.REQUEST_CAMERA);
    }

    public void selectImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        start(intent, MainActivity.REQUEST_GALLERY);
    }

    public void selectImageFromWeb() {
        start(new Intent(activity, BrowserActivity.class), MainActivity.REQUEST_FILES);
    }

    public void selectImageFromVKontakte() {
        // When already logged in, the photos are listed at once; otherwise the login result comes
        // back through onActivityResult to vkLogin.
        if (VKSdk.isLoggedIn())
            loadVkPhotos();
        else
            VKSdk.login(activity, VKScope.PHOTOS);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // For example, a device with no app for the intent gets this error instead of a crash.
            ErrorUtil.showError(activity, "No app can do this.");
        }
    }

    /**
     * Results of the VK login, the camera, the gallery and the browser; a cancelled result and
     * other request codes change nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VKSdk consumes its own login result first and passes it to vkLogin; after that, any
        // result other than RESULT_OK, such as a cancel, is ignored.
        if (VKSdk.onActivityResult(requestCode, resultCode, data, vkLogin) || resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case MainActivity.REQUEST_CAMERA:
                if (cameraFile != null)
                    activity.setImage(cameraFile);
                break;
            case MainActivity.REQUEST_GALLERY:
                try {
                    // The picture is copied rather than kept as a URI. A failed open ends in an
                    // IOException, and a result without data in a RuntimeException; both show the
                    // same error.
                    File file = save(activity, activity.getContentResolver().openInputStream(data.getData()));
                    activity.setImage(file);
                } catch (IOException | RuntimeException e) {
                    ErrorUtil.showError(activity, "The picture could not be read.");
                }
                break;
            case MainActivity.REQUEST_FILES:
                // BrowserActivity hands back a file path under "imagePath"; a result without it is
                // ignored.
                String path = data.getStringExtra("imagePath");
                if (path != null)
                    activity.setImage(new File(path));
                break;
        }
    }

    private final VKCallback<VKAccessToken> vkLogin = new VKCallback<VKAccessToken>() {
        @Override
        public void onResult(VKAccessToken token) {
            loadVkPhotos();
        }

        @Override
        public void onError(VKError error) {
            ErrorUtil.showError(activity, "VKontakte login failed.");
        }
    };

    private void loadVkPhotos() {
        // Asks for up to 200 of the user's photos, parsed into a VKPhotoArray.
        new VKRequest("photos.getAll", VKParameters.from(VKApiConst.COUNT, 200), VKPhotoArray.class)
                .executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        showVkPhotos((VKPhotoArray) response.parsedModel);
                    }

                    @Override
                    public void onError(VKError error) {
                        ErrorUtil.showError(activity, "VKontakte photos could not be loaded.");
                    }
                });
    }

    /**
     * Lists the photos with their captions; the one chosen is downloaded and shown.
     */
    void showVkPhotos(final VKPhotoArray photos) {
        // Parallel arrays: the thumbnail URL and the caption sit at the same index as the photo.
        String[] images = new String[photos.size()];
        String[] names = new String[photos.size()];
        for (int i = 0; i < images.length; i++) {
            images[i] = photos.get(i).photo_130;
            names[i] = photos.get(i).text;
        }
        new AlertDialog.Builder(activity)
                .setTitle("VKontakte")
                .setAdapter(new ImageArrayAdapter(activity, images, names), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VKApiPhoto photo = photos.get(which);
                        // Downloads photo_604 when the photo has one, and otherwise falls back to
                        // the photo_130 thumbnail.
                        new DownloadTask().execute(TextUtils.isEmpty(photo.photo_604) ? photo.photo_130 : photo.photo_604);
                    }
                })
                .show();
    }

    private class DownloadTask extends AsyncTask<String, Void, File> {
        @Override
        protected File doInBackground(String... url) {
            try {
                // Runs off the main thread because it opens a network stream; any IOException
                // becomes null.
                return save(activity, new URL(url[0]).openStream());
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            // Runs back on the main thread, so setImage and the error can touch the UI.
            if (file != null)
                activity.setImage(file);
            else
                ErrorUtil.showError(activity, "The picture could not be downloaded.");
        }
    }

    /**
     * Offers the file to other apps through a content URI of the app's FileProvider.
     */
    public void sendTo(String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        // The content URI, together with the read grant, lets the receiving app open a file that
        // sits in private storage.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, FILE_PROVIDER, new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share drawing"));
    }

    /**
     * A new file under files/Pictures with a name of its own, so that a new picture is never taken
     * for the one already shown.
     */
    public static File getTempFile(Context context) {
        File dir = new File(context.getFilesDir(), "Pictures");
        // mkdirs does nothing when the directory already exists.
        dir.mkdirs();
        // A random UUID in the name makes each call's file distinct, in the form image-<uuid>.png.
        return new File(dir, "image-" + UUID.randomUUID() + ".png");
    }

    /**
     * Returns the path of the PNG written, or null when it could not be written.
     */
    public static String saveTempBitmap(Context context, Bitmap bitmap) {
        File file = getTempFile(context);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies the stream, which it closes, into a new file from getTempFile.
     */
    public static File save(Context context, InputStream in) throws IOException {
        File file = getTempFile(context);
        // Both streams close on every exit, including when a read or a write throws, and the
        // exception then reaches the caller.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // The loop stops when read returns -1 at the end of the stream.
            for (int n; (n = input.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        }
        return file;
    }
}
