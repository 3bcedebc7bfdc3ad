/*
 * Holds the network constants shared with RetrofitClient: 15-second timeouts, the refresh throttle
 * window, the version header value, and the parameter names and app identity used for signing.
 * bodyMap builds the common parameters that getNewToken appends to the refresh URL.
 */
@file:JvmName("RetrofitClientKt")

package com.ixbebex.commonlibrary.network

import android.os.Build
import com.ixbebex.commonlibrary.util.MD5Util
import java.util.HashMap

internal const val API_READ_TIME_OUT = 15L
internal const val API_WRITE_TIME_OUT = 15L
internal const val API_CONNECT_TIME_OUT = 15L
internal const val PLAT_FROM_VERSION = "1.0"

private const val PUBLIC_ACCESS_TOKEN = "accessToken"
private const val PUBLIC_PLATVERSION = "version"

private const val PUBLIC_APPID = "appId"
private const val PUBLIC_APPVER = "appVer"
private const val PUBLIC_TS = "ts"
private const val PUBLIC_KEY = "key"
private const val PUBLIC_DEVICEID = "deviceId"
private const val PHONE_BOUND = "phoneBrand"
private const val CHANNEL = "osChannel"
private const val MODLE = "clientModel"

private const val plat_from = "1.0"
private const val appId = "YOUR_APP_ID"
private const val salt = "YOUR_SALT"
private const val appSecret = "YOUR_APP_SECRET"
private const val appName = "android"

internal const val REFRESH_TOKEN_VALID_TIME = 5000L// 5秒的时间间隔过期

/**
 * 公共参数
 */
fun bodyMap(): MutableMap<String, String> {
    // One timestamp feeds both ts and the key input, so the key matches the ts that is sent. key
    // is MD5Util.encrypt of appSecret, salt, AppInfo.imei and the timestamp, joined in that order.
    val timestamp = System.currentTimeMillis()
    val bodyMap: MutableMap<String, String> = HashMap()
    bodyMap[PUBLIC_APPID] = appId//appId
    bodyMap[PUBLIC_APPVER] = AppInfo.appVersion//app版本
    bodyMap[PUBLIC_TS] = timestamp.toString()//时间戳
    bodyMap[PUBLIC_DEVICEID] = AppInfo.imei//设备识别码
    bodyMap[PHONE_BOUND] = AppInfo.getDiviceBrand()//设备品牌
    bodyMap[CHANNEL] = "YX"//渠道
    bodyMap[MODLE] = Build.MODEL//手机型号
    bodyMap[PUBLIC_KEY] = MD5Util.encrypt(appSecret + salt + AppInfo.imei + timestamp)//签名

    return bodyMap
}

const val CODE_SUCCESS = 200
