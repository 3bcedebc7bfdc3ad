// Stand-in for the Tencent X5 web core (com.tencent.smtt.sdk), which the registry doesn't serve:
// page-load callbacks, called by WebView from the system android.webkit.WebViewClient.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

public class WebViewClient {

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }
}
