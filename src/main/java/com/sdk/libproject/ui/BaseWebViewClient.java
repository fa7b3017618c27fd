/*
 * Sends link handling to the subclass's urlIntercept. From API level 11 on it runs in
 * shouldOverrideUrlLoading, where its return value decides whether the WebView skips loading the
 * URL; below that level it runs in onPageStarted and its result is ignored.
 */
package com.sdk.libproject.ui;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class BaseWebViewClient extends WebViewClient {
    public abstract boolean urlIntercept(WebView view, String url);

    private boolean apiLevel() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (apiLevel()) {
            return urlIntercept(view, url);
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Below API level 11 the interception runs when a page starts loading.
        if (!apiLevel()) {
            urlIntercept(view, url);
        }
    }
}
