// Stand-in for the Tencent X5 web core (com.tencent.smtt.sdk), which the registry doesn't serve:
// the page settings of a WebView, each handed on to the system android.webkit.WebSettings.
package com.tencent.smtt.sdk;

/**
 * Hands every setting straight to the system android.webkit.WebSettings that it wraps, so any
 * value read back is the platform engine's own.
 */
public class WebSettings {

    public static final int LOAD_NO_CACHE = android.webkit.WebSettings.LOAD_NO_CACHE;

    private final android.webkit.WebSettings system;

    WebSettings(android.webkit.WebSettings system) {
        this.system = system;
    }

    public boolean getJavaScriptEnabled() {
        return system.getJavaScriptEnabled();
    }

    public void setJavaScriptEnabled(boolean enabled) {
        system.setJavaScriptEnabled(enabled);
    }

    public int getCacheMode() {
        return system.getCacheMode();
    }

    public void setCacheMode(int mode) {
        system.setCacheMode(mode);
    }

    public void setSupportZoom(boolean support) {
        system.setSupportZoom(support);
    }

    public boolean getBuiltInZoomControls() {
        return system.getBuiltInZoomControls();
    }

    public void setBuiltInZoomControls(boolean enabled) {
        system.setBuiltInZoomControls(enabled);
    }

    public boolean getUseWideViewPort() {
        return system.getUseWideViewPort();
    }

    public void setUseWideViewPort(boolean use) {
        system.setUseWideViewPort(use);
    }

    public boolean getLoadWithOverviewMode() {
        return system.getLoadWithOverviewMode();
    }

    public void setLoadWithOverviewMode(boolean overview) {
        system.setLoadWithOverviewMode(overview);
    }

    public boolean getDomStorageEnabled() {
        return system.getDomStorageEnabled();
    }

    public void setDomStorageEnabled(boolean enabled) {
        system.setDomStorageEnabled(enabled);
    }
}
