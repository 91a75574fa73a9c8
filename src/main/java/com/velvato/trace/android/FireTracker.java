/*
 * Logs events to Firebase Analytics as SELECT_CONTENT events that carry a category, an item id and
 * an item name. Initialize must be called first, because until it succeeds the analytics field
 * stays null and track does nothing.
 */
package com.velvato.trace.android;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FireTracker {


    private FirebaseAnalytics mFirebaseAnalytics;


    public void Initialize(Context context) {
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void track(final String category, final String action, final String label) {

        if(mFirebaseAnalytics != null) {
            try {
                Bundle params = new Bundle();
                // action is sent as ITEM_ID and label as ITEM_NAME, and any failure is printed,
                // not thrown.
                params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
                params.putString(FirebaseAnalytics.Param.ITEM_ID, action);
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, label);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void trackScreen(final String screenName) {

        // Screen views are ordinary events with category "general" and action "screen".
        track("general","screen", screenName);

    }
}
