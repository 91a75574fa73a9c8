package com.velvato.trace.android;

import android.app.Application;

import com.vk.sdk.VKSdk;

/**
 * The VK SDK must be initialized here, in Application.onCreate, before any activity uses it.
 */
public class TraceApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        VKSdk.initialize(this);
    }
}
