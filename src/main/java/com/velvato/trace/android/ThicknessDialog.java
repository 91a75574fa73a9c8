package com.velvato.trace.android;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

/**
 * Brush size (dp) and blur (0-100) chooser. init must run before show; the caller reads the values
 * when OK is pressed.
 */
public class ThicknessDialog extends Dialog {

    private SeekBar sizeSeek, blurSeek;

    public ThicknessDialog(Context context) {
        super(context);
    }

    public void init(int size, int blur, View.OnClickListener ok) {
        setTitle("Brush");
        setContentView(R.layout.thickness_dlg);
        sizeSeek = (SeekBar) findViewById(R.id.size_seek);
        blurSeek = (SeekBar) findViewById(R.id.blur_seek);
        sizeSeek.setProgress(size);
        blurSeek.setProgress(blur);
        findViewById(R.id.thickness_ok).setOnClickListener(ok);
    }

    /**
     * The brush size, at least 1.
     */
    public int getValue() {
        return Math.max(1, sizeSeek.getProgress());
    }

    public int getBrushBlur() {
        return blurSeek.getProgress();
    }
}
