package com.velvato.trace.android;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Share to other apps or post to the in-app gallery; both buttons go to the listener.
 */
public class ShareDialog extends Dialog {

    public ShareDialog(Context context) {
        super(context);
    }

    public void init(View.OnClickListener listener) {
        setTitle("Share");
        setContentView(R.layout.share_dlg);
        findViewById(R.id.share_in_app_btn).setOnClickListener(listener);
        findViewById(R.id.share_in_gallery_btn).setOnClickListener(listener);
    }
}
