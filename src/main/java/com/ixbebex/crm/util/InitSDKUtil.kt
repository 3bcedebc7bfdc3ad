/*
 * Performs one-time library set-up and is handed out as a single lazily created instance through
 * getInstant. initSDK registers the default factories for the refresh header and footer. tbsX5
 * starts loading the X5 web core and logs which core ended up in use.
 */
package com.ixbebex.crm.util

import android.content.Context
import android.util.Log
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.smtt.sdk.QbSdk

/**
 * Set-up of the libraries that need it once per process: the pull-to-refresh header and footer
 * of every SmartRefreshLayout (no layout names one), and the X5 web core (started by TbsService).
 */
class InitSDKUtil private constructor() {

    fun initSDK() {
        // The creators are registered on the class, not on any single layout, so every
        // SmartRefreshLayout built after this call uses them.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }
    }

    fun tbsX5(context: Context) {
        QbSdk.initX5Environment(context, object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {
            }

            // isX5Core is false when web views run on the system WebView instead of the X5 core.
            override fun onViewInitFinished(isX5Core: Boolean) {
                Log.d("InitSDKUtil", "X5 core in use: $isX5Core")
            }
        })
    }

    companion object {
        private val instance: InitSDKUtil by lazy { InitSDKUtil() }

        fun getInstant(): InitSDKUtil = instance
    }
}
