package com.velvato.trace.android;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * Background and transparency switches, privacy policy and help; every button goes to the
 * listener. The switch labels say what a press will do, given the current state.
 */
public class SettingsDialog extends Dialog {

    public SettingsDialog(Context context) {
        super(context);
    }

    public void init(boolean transparentDraw, boolean bgVisible, View.OnClickListener listener) {
        setTitle("Settings");
        setContentView(R.layout.settings_dlg);
        ((Button) findViewById(R.id.hide_bg_btn)).setText(bgVisible ? "Hide background" : "Show background");
        ((Button) findViewById(R.id.transparent_drawing_btn)).setText(transparentDraw ? "Opaque drawing" : "Transparent drawing");
        for (int id : new int[]{R.id.hide_bg_btn, R.id.transparent_drawing_btn, R.id.privacy_btn, R.id.help_btn})
            findViewById(id).setOnClickListener(listener);
    }
}
