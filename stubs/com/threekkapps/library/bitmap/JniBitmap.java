package com.threekkapps.library.bitmap;

import android.graphics.Bitmap;

/**
 * Stand-in for the JniBitmap library, which no registry here serves: a flood fill in Java.
 */
public class JniBitmap {

    /**
     * Fills, in place, the 4-connected region of pixels around (x, y) whose channels each differ
     * from the pixel at (x, y) by at most tolerance. A point outside the bitmap changes nothing.
     */
    public static void floodFill(Bitmap bitmap, int x, int y, int color, int tolerance) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (x < 0 || y < 0 || x >= w || y >= h) return;
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int target = pixels[y * w + x];
        if (target == color) return;
        boolean[] seen = new boolean[w * h];
        int[] stack = new int[w * h];
        int top = 0;
        stack[top++] = y * w + x;
        seen[y * w + x] = true;
        while (top > 0) {
            int p = stack[--top];
            pixels[p] = color;
            int px = p % w, py = p / w;
            int[] next = {px > 0 ? p - 1 : -1, px < w - 1 ? p + 1 : -1, py > 0 ? p - w : -1, py < h - 1 ? p + w : -1};
            for (int n : next) {
                if (n >= 0 && !seen[n] && close(pixels[n], target, tolerance)) {
                    seen[n] = true;
                    stack[top++] = n;
                }
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static boolean close(int a, int b, int tolerance) {
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs(((a >>> shift) & 0xff) - ((b >>> shift) & 0xff)) > tolerance) return false;
        }
        return true;
    }
}
