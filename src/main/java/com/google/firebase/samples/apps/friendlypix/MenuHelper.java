/*
 * Turns a touch on a vertical menu view into navigation by mapping the touch's vertical position
 * to a menu slot. The listener takes off a header band computed from the screen height and scales
 * the rest into slots. Depending on the slot, it finishes the current activity, switches or opens
 * the feed in all or own mode, or opens the profile screen. The feed slots need a signed-in,
 * non-anonymous Firebase user and show an error otherwise.
 */
package com.google.firebase.samples.apps.friendlypix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.velvato.trace.android.ErrorUtil;

public class MenuHelper {

    /**
     * True both when nobody is signed in and when the signed-in user is anonymous.
     */
    private static boolean isAnonymous() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user == null || user.isAnonymous();
    }

    /**
     * The context must be an Activity, since slot 0 casts it to finish it. Every path returns
     * false, so the listener never consumes the event.
     */
    public static void registerMenu(final Context context, View menuView) {
        menuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                int imgId = 170;
                // Integer division happens before the multiply: on a 1920-pixel-tall screen, 1920
                // / 170 is 11, so the header band is 220 pixels.
                float imgH = dm.heightPixels / imgId * 20;
                // Offset the touch position by the header height.
                int y = (int) (event.getY() - imgH);
                // Map the touch position to a menu index.
                float contenH = dm.heightPixels - 2 * imgH;
                // Continuing with 1920 pixels, the content height is 1480; a touch at 800 gives y
                // = 580 and index 1.57, which rounds to slot 2.
                float index = (float) y / contenH * 4f;

                Intent intent = null;
                // Rounding goes to the nearest slot, so touches outside slots 0 to 3 land in
                // default. A touch at 0 gives index -0.59, which rounds to -1, and a touch at 1900
                // gives 4.54, which rounds to 5; both open the profile.
                switch (Math.round(index)) {
                    case 0:
                        ((Activity) context).finish();
                        return false;
                    case 1:
                        if (isAnonymous()) {
                            showErrorToast(context);
                            return false;
                        }
                        // Inside the feed screen the mode is switched in place rather than
                        // starting another feed activity.
                        if (context instanceof FeedsActivity) {
                            ((FeedsActivity) context).switchType(FeedsActivity.TYPE_ALL);
                            return false;
                        }
                        intent = new Intent(context, FeedsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", FeedsActivity.TYPE_ALL);
                        intent.putExtras(bundle);
                        break;
                    case 2:
                        if (isAnonymous()) {
                            showErrorToast(context);
                            return false;
                        }
                        if (context instanceof FeedsActivity) {
                            ((FeedsActivity) context).switchType(FeedsActivity.TYPE_OWN);
                            return false;
                        }
                        intent = new Intent(context, FeedsActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("type", FeedsActivity.TYPE_OWN);
                        intent.putExtras(bundle);
                        if (isAnonymous()) {
                            showErrorToast(context);
                            return false;
                        }
                        break;
                    case 3:
                        // When already on the profile screen, nothing is started.
                        if (context instanceof ProfileActivity) return false;
                        intent = new Intent(context, ProfileActivity.class);
                        break;
                    default:
                        intent = new Intent(context, ProfileActivity.class);
                        break;
                }

                context.startActivity(intent);
                return false;
            }
        });
    }

    private static void showErrorToast(Context context) {
        ErrorUtil.showError(context, "Please login.");
    }

}
