/*
 * After each page load, injects a script through a javascript: URL that sets a click handler on
 * every img element present at that moment.
 */
package com.ixbebex.crm.control

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebViewClient of the pages that show rich text with pictures: once a page has loaded, every
 * picture in it reports a tap to the "imagelistener" JavaScript interface
 * (ResearchReportAndroidToJs.openImage) with its address.
 */
open class MyWebViewClient : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Pictures added to the page later get no handler. The WebView must have JavaScript
        // enabled and the imagelistener interface added, and subclasses that override
        // onPageFinished must call super.
        view?.loadUrl(
            "javascript:(function(){" +
                    "var objs = document.getElementsByTagName(\"img\");" +
                    "for (var i = 0; i < objs.length; i++) {" +
                    "objs[i].onclick = function() { window.imagelistener.openImage(this.src); };" +
                    "}" +
                    "})()"
        )
    }
}
