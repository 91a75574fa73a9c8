/*
 * Shows the chosen picture and, on submit, copies its file on a background thread, then writes a
 * post record under a new push key in posts. The user is read once, at submit, and kept for the
 * background step, and the text is read before the copy starts. The activity finishes as soon as
 * the write is requested, without waiting for it to complete.
 */
package com.google.firebase.samples.apps.friendlypix;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.velvato.trace.android.ErrorUtil;
import com.velvato.trace.android.R;
import com.velvato.trace.android.SelectImageImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Posts the picture named by the "image" extra, with a text, to the gallery, then returns
 * RESULT_OK. Posting needs a signed-in user.
 */
public class NewPostActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post);
        GlideUtil.loadImage(getIntent().getStringExtra("image"), (ImageView) findViewById(R.id.new_post_picture));
        findViewById(R.id.new_post_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
    }

    private void post() {
        // Checked before any work, so a signed-out user only gets the error.
        final FirebaseUser user = FeedsActivity.signedIn();
        if (user == null) {
            ErrorUtil.showError(this, "Please login.");
            return;
        }
        final String text = ((EditText) findViewById(R.id.new_post_text)).getText().toString();
        showProgressDialog("Posting...");
        // The shared file is written again at the next share, so the post keeps a copy of its own.
        new AsyncTask<String, Void, File>() {
            @Override
            protected File doInBackground(String... image) {
                try {
                    // A missing or unreadable file ends in an IOException and so in null.
                    return SelectImageImpl.save(NewPostActivity.this, new FileInputStream(image[0]));
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File copy) {
                // Dismissed on both outcomes, before either the error or the finish.
                dismissProgressDialog();
                if (copy == null) {
                    ErrorUtil.showError(NewPostActivity.this, "The picture could not be posted.");
                    return;
                }
                Post post = new Post();
                post.image = copy.getAbsolutePath();
                post.text = text;
                post.authorId = user.getUid();
                post.authorName = user.getDisplayName();
                post.timestamp = System.currentTimeMillis();
                // push() makes a key that sorts after the keys of earlier posts, which is what
                // gives the feed its newest-first order.
                FirebaseDatabase.getInstance().getReference("posts").push().setValue(post);
                setResult(RESULT_OK);
                finish();
            }
        }.execute(getIntent().getStringExtra("image"));
    }
}
