package com.velvato.trace.android;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Where the picture to trace comes from; every button goes to the listener.
 */
public class StartNewDialog extends Dialog {

    public StartNewDialog(Context context) {
        super(context);
    }

    public void init(View.OnClickListener listener) {
        setTitle("New drawing");
        setContentView(R.layout.start_new_dlg);
        for (int id : new int[]{R.id.camera_btn, R.id.gallery_btn, R.id.web_btn, R.id.vkontakte_btn, R.id.see_gallery_btn})
            findViewById(id).setOnClickListener(listener);
    }
}
