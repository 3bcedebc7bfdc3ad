/*
 * Startup wiring for the IM layer: creates and preloads the three cache singletons, and forwards
 * each received RongIM message to EventBus.
 */
package com.ixbebex.crm.im.rebuildkit

import android.content.Context
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message
import org.greenrobot.eventbus.EventBus

object DaiernaImContext {

    fun init(context: Context){
        // Creating the singletons here fixes the context they keep; later instance calls reuse it.
        DUserInfoCrash.instance(context).initCache()
        DGroupInfoCrash.instance(context).initCache()
        DGroupUserInfoCrash.instance(context).initCache()
    }

    fun initOnReceiveMessage() {
        RongIMClient.setOnReceiveMessageListener(object : RongIMClient.OnReceiveMessageWrapperListener() {
            override fun onReceived(message: Message?, left: Int, hasPackage: Boolean, offline: Boolean): Boolean {
                EventBus.getDefault().post(NewMessageEvent(message!!, left, hasPackage, offline))
                return true
            }
        })
    }
}
