// Stand-in for RongCloud Push (io.rong.push), which the registry doesn't serve. The stand-in has no
// push service and posts no notifications of its own, so there is never one to clear.
package io.rong.push;

import android.content.Context;

public final class RongPushClient {
    private RongPushClient() {
    }

    /**
     * Does nothing here; RongPushClient in IMLib cancels the push notifications it has posted.
     */
    public static void clearAllNotifications(Context context) {
        // nothing posted, nothing to clear
    }
}
