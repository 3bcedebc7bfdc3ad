/*
 * Reads device and app information: Build fields, the package's version name and code from
 * App.instance's PackageManager, and a random UUID read and written through the Preference
 * delegate under key "UUID", whose default is an empty string.
 */
@file:JvmName("AppUtilsKt")

package com.ixbebex.commonlibrary.util

import android.content.pm.PackageManager
import android.os.Build

import com.ixbebex.commonlibrary.base.App

import java.util.UUID

private var mUuid: String by Preference("UUID", "")
fun getSystemVersion(): String = android.os.Build.VERSION.RELEASE
fun getSystemModel(): String = android.os.Build.MODEL
fun getDeviceBrand(): String = android.os.Build.BRAND


/**
 * Generates a random UUID only when the stored value is empty and returns the stored value; no
 * hardware identifier is read.
 */
fun getIMEI(): String {
    if (mUuid == "")
        mUuid = UUID.randomUUID().toString()
    return mUuid
}

fun getAppVersion(): String {
    var appVersion = ""
    val pm = App.instance.packageManager
    try {
        val info = pm.getPackageInfo(App.instance.packageName, 0)
        appVersion = info.versionName
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    return appVersion
}

fun getVersionCode(): String {
    var versionCode = ""
    val pm = App.instance.packageManager
    try {
        val info = pm.getPackageInfo(App.instance.packageName, 0)
        // longVersionCode exists only from Android P (API 28); older releases expose only the int
        // versionCode.
        versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.longVersionCode.toString()
        } else {
            info.versionCode.toString()
        }

    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    return versionCode
}
