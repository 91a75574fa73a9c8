/*
 * Shows short toasts, and error messages get white text on a red background, taken from a string
 * resource or given directly.
 */
package com.velvato.trace.android;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public class ErrorUtil {

    public static void showError(Context c, int ResId) {
        showError(c, c.getResources().getString(ResId));
    }

    public static void showError(Context c, String message) {
        showToast(c, message, Color.RED);
    }

    public static void showToast(Context c, String message, int bgcolor) {
        Toast t = Toast.makeText(c, message, Toast.LENGTH_SHORT);
        // Styling reaches into the toast's view. If that view or its message TextView is missing
        // or of another type, the exception is swallowed and the toast still shows unstyled.
        try {
            TextView v = (TextView) t.getView().findViewById(android.R.id.message);
            v.setTextColor(Color.WHITE);
            v.setBackgroundColor(bgcolor);
            t.getView().setBackgroundColor(bgcolor);
        } catch (Exception ex) {


        }
        t.show();
    }

}
