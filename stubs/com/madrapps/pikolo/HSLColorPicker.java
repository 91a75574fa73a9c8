package com.madrapps.pikolo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.madrapps.pikolo.listeners.SimpleColorSelectionListener;

/**
 * Stand-in for the pikolo HSL colour picker, which no registry here serves. Hue runs from left to
 * right and lightness from top (light) to bottom (dark); a touch picks the colour under it and
 * tells the listener. The chosen colour shows as a band along the bottom.
 */
public class HSLColorPicker extends View {

    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    private final Paint paint = new Paint();
    private SimpleColorSelectionListener listener;
    private int color = Color.BLACK;

    public HSLColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorSelectionListener(SimpleColorSelectionListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    private float band() {
        return getHeight() / 6f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight() - band();
        paint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setShader(new LinearGradient(0, 0, 0, h, new int[]{Color.WHITE, Color.TRANSPARENT, Color.BLACK}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setShader(null);
        paint.setColor(color);
        canvas.drawRect(0, h, w, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float h = getHeight() - band();
        if (getWidth() == 0 || event.getY() > h) return true;
        float hue = Math.max(0f, Math.min(359.9f, event.getX() / getWidth() * 360f));
        float lightness = 1f - Math.max(0f, Math.min(1f, event.getY() / h));
        setColor(ColorUtils.HSLToColor(new float[]{hue, 1f, lightness}));
        if (listener != null) listener.onColorSelected(color);
        return true;
    }
}
