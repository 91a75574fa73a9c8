/*
 * Wraps an HSL color picker in a dialog whose OK button takes on the chosen color. init sets the
 * layout and listeners and must run before setColor, which updates both the button and the picker.
 * OK reports the current color through colorSelected but does not dismiss the dialog; the caller's
 * listener does that.
 */
package com.velvato.trace.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.madrapps.pikolo.HSLColorPicker;
import com.madrapps.pikolo.listeners.SimpleColorSelectionListener;

public class HSLColorDialog extends Dialog {


    HSLColorPicker colorPicker;

    Button okButton;
    int selColor;
    Context ctx;

    public HSLColorDialog(Context context) {
        super(context);
        this.ctx=context;
    }


    public int getColor() {
        return selColor;
    }

    public void init(final OnSelectColorListener listener) {

        setTitle(ctx.getResources().getString(R.string.pallete));
        setContentView(R.layout.hsl_color_mix_dlg);
        okButton = (Button) findViewById(R.id.hslOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.colorSelected(selColor);
            }
        });

        colorPicker = (HSLColorPicker) findViewById(R.id.hslMixer);
        colorPicker.setColorSelectionListener(new SimpleColorSelectionListener() {
            @Override
            public void onColorSelected(int color) {
                setButtonColor(color);
            }


        });

    }

    private void setButtonColor(int color) {
        selColor = color;
        okButton.setBackgroundColor(color);
        // The channel sum ranges from 0 to 765. Mid gray at 128 per channel sums to 384 and gets
        // black text, while 127 per channel sums to 381 and gets white.
        int colorVal = Color.red(color) + Color.green(color) + Color.blue(color);
        // dark text on light backgrounds
        if (colorVal > 381) {
            okButton.setTextColor(Color.BLACK);
        } else
            okButton.setTextColor(Color.WHITE);

    }

    public void setColor(int c) {
        selColor = c;
        setButtonColor(selColor);
        colorPicker.setColor(c);

    }
}
