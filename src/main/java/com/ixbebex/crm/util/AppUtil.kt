/*
 * Extension functions on Context that read a package's version name, version code, APK file size
 * and icon through PackageManager, defaulting to the calling app's own package. Each one turns a
 * blank package name or PackageManager.NameNotFoundException into a fixed fallback instead of
 * throwing.
 */
@file:JvmName("AppUtil")

package com.ixbebex.crm.util

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

import java.io.File

/**
 * Fallback version name returned for a blank or unknown package, or when versionName is null.
 */
private const val UNKOWN = "unKnown"

/**
 * 获取应用程序版本名称信息
 *
 * @return 当前应用程序的版本名称
 */
fun Context.getAppVersionName(packageName: String = this.packageName) : String =
    try {
        if (packageName.isBlank()) UNKOWN
        else packageManager.getPackageInfo(packageName, 0)?.versionName ?: UNKOWN
    } catch (e: PackageManager.NameNotFoundException) {
        UNKOWN
    }

/**
 * 获取应用程序版本号信息
 * @return 当前应用程序的版本号，获取失败返回-1
 */
fun Context.getAppVersionCode(packageName: String = this.packageName) : Int =
    try {
        if (packageName.isBlank()) -1 else packageManager.getPackageInfo(packageName,0)?.versionCode ?: -1
    } catch (e: PackageManager.NameNotFoundException) {
        -1
    }

/**
 * 获取应用程序安装包大小（字节），获取失败返回-1
 */
fun Context.getAppSize(packageName: String = this.packageName) : Long =
    try {
        // The size is only the byte length of the file at sourceDir; -1 marks a blank name or an
        // unknown package.
        if (packageName.isBlank()) -1
        else File(packageManager.getApplicationInfo(packageName, 0).sourceDir).length()
    } catch (e: PackageManager.NameNotFoundException) {
        -1
    }

/**
 * 获取程序图标
 */
fun Context.getAppIcon(packageName: String = this.packageName): Drawable? =
    try {
        if (packageName.isBlank()) null
        else packageManager.getApplicationInfo(packageName, 0).loadIcon(packageManager)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
