/*
 * Holds the name of the app's cloud-to-device message permission as a constant.
 */
package com.velvato.trace.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.velvato.trace.android.permission.C2D_MESSAGE";
    }
}
