/*
 * Holds app-wide version and device info in a singleton backed by SharedPreferencesHelper. init
 * must run before the other methods, since it sets the lateinit helper, reads the version code,
 * clears the channel and loads or creates the device UUID. isFirstUser, writeFirstUser and doOne
 * use stored keys as one-time flags.
 */
package com.ixbebex.commonlibrary.network

import android.content.Context
import android.os.Build
import android.text.TextUtils
import java.util.UUID

object AppInfo {

    var appVersion = ""

    private var appVersionCode: Long = 0
    private var channel = ""

    /**
     * 是否首次弹出上正常交易
     */
    var top = false

    private lateinit var sharedPreferencesHelper: SharedPreferencesHelper

    // 设备标识，首次生成后保存在本地
    var imei: String = ""
        private set

    private fun setImei() {
        imei = sharedPreferencesHelper.getString("UUID")
        // An empty stored value means no ID yet, so a random UUID is made and saved under the same
        // key, keeping it stable across launches.
        if (imei == "") {
            imei = UUID.randomUUID().toString()
            sharedPreferencesHelper.write("UUID", imei)
        }
    }

    fun getDiviceBrand(): String = Build.BRAND

    private fun initChannelName() {
        channel = ""
    }

    fun init(context: Context) {
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(context)
        val pm = context.packageManager
        appVersionCode = 0L
        when {
            // longVersionCode exists from API 28; older versions fall back to the int versionCode.
            Build.VERSION.SDK_INT >= 28 -> {
                appVersionCode = pm.getPackageInfo(context.packageName, 0).longVersionCode
            }
            else -> {
                appVersionCode = pm.getPackageInfo(context.packageName, 0).versionCode.toLong()
            }
        }
        initChannelName()
        setImei()
    }

    fun isFirstUser(userCode: String?): Boolean {
        sharedPreferencesHelper.getString("userCode")
        return TextUtils.isEmpty(sharedPreferencesHelper.getString("userCode"))
    }

    fun writeFirstUser(userCode: String) {
        sharedPreferencesHelper.write("userCode", userCode)
    }

    fun doOne(): Boolean {
        // Returns true only while the stored value is empty, then writes "1", so later calls
        // return false.
        if (sharedPreferencesHelper.getString("doOne") == "") {
            sharedPreferencesHelper.write("doOne", "1")
            return true
        }
        return false
    }
}
