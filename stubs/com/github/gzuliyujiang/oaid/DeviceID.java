// Stand-in for Android_CN_OAID (com.github.gzuliyujiang.oaid), which the registry doesn't serve.
// The library asks the phone vendor's identifier service for the OAID. No such service exists
// here, so every request completes at once by reporting that no OAID is available.
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public final class DeviceID {

    private DeviceID() {
    }

    public static void getOAID(Context context, IGetter getter) {
        if (getter == null) {
            return;
        }
        getter.onOAIDGetError(new Exception(
                "OAID not available: no vendor identifier service on this device"));
    }
}
