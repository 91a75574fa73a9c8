/*
 * Keeps settings in the private "TracePref" preferences file: the saved image path, which reads
 * back as an empty string when none is stored, and a display name. Writes use commit, so they
 * finish before the setter returns.
 */
package com.velvato.trace.android;

import android.content.Context;
import android.content.SharedPreferences;

public class GameLogic {

    Context context;

    public GameLogic(Context context) {
        this.context = context;

    }


    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("TracePref", Context.MODE_PRIVATE);
    }

    public String getImagePath() {

        return getPreferences().getString("imagePath", "");

    }

    public void setImagePath(String imagePath) {

        SharedPreferences.Editor prefEditor = getPreferences().edit();
        prefEditor.putString("imagePath", imagePath);
        prefEditor.commit();


    }

    public void setDefaultDisplayName(String defaultDisplayName) {
        SharedPreferences.Editor prefEditor = getPreferences().edit();
        prefEditor.putString("displayName", defaultDisplayName);
        prefEditor.commit();
    }


}
