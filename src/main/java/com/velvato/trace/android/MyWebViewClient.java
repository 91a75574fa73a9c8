/*
 * Makes a WebView load every link itself instead of handing it to another app.
 */
package com.velvato.trace.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class MyWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
