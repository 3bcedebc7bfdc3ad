// Stand-in for the Tencent X5 web core (com.tencent.smtt.sdk), which the registry doesn't serve:
// the start-up of the X5 engine, which the app's TbsService asks for (through its SDK set-up
// helper). There is no X5 engine to load here: WebView always uses the system
// android.webkit engine, so the start-up finishes at once and reports that the X5 core is not in
// use, as the real SDK does when the core cannot be loaded.
package com.tencent.smtt.sdk;

import android.content.Context;

public final class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    private QbSdk() {
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback == null) {
            return;
        }
        callback.onCoreInitFinished();
        callback.onViewInitFinished(false);
    }
}
