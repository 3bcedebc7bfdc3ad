// Stand-in for the Tencent X5 web core (com.tencent.smtt.sdk), which the registry doesn't serve:
// browser-chrome callbacks, called by WebView from the system android.webkit.WebChromeClient.
package com.tencent.smtt.sdk;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }
}
