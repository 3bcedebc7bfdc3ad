/*
 * Forwards an unread count from the SDK to EventBus subscribers as an UnreadCount event; null
 * results and errors are dropped.
 */
package com.ixbebex.crm.im.rebuildkit

import io.rong.imlib.RongIMClient
import org.greenrobot.eventbus.EventBus

class UnreadCountCallback : RongIMClient.ResultCallback<Int>() {
    override fun onError(errorCode: RongIMClient.ErrorCode) {}
    override fun onSuccess(integer: Int?) {
        if (integer != null) {
            EventBus.getDefault().post(UnreadCount(integer))
        }
    }
}
