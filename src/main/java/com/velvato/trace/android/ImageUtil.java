package com.velvato.trace.android;

import android.graphics.Bitmap;

public class ImageUtil {

    /**
     * Returns a copy of bmp cropped to the smallest rectangle holding every pixel that differs from
     * color, or null when every pixel is that color.
     */
    public static Bitmap removeMargins2(Bitmap bmp, int color) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (pixels[y * w + x] != color) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = y;
                }
            }
        }
        if (right < 0) return null;
        return Bitmap.createBitmap(bmp, left, top, right - left + 1, bottom - top + 1);
    }
}
