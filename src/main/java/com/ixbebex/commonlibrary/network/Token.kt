/*
 * Holds, for the whole process, the access token, the refresh token and the auth version; the last
 * two are backed by SharedPreferences under the keys REFRESH_TOKEN and AUTH_VER_1. The refresh
 * token and auth version are read from storage when the in-memory value is "" or "0", and each
 * setter writes to memory and storage together.
 */
package com.ixbebex.commonlibrary.network

import com.ixbebex.commonlibrary.base.App

/**
 * @ClassName: Token
 * @Description:全局访问token单例
 */
object Token {

    var accessToken = ""

    // 内存中的refreshToken，为空时从本地缓存读取
    private var refreshTokenValue = ""

    var refreshToken: String
        get() = if ("" == refreshTokenValue) {
            sharedPreferencesHelper.getString("REFRESH_TOKEN")
        } else {
            if ("" == refreshTokenValue) "refresh" else refreshTokenValue
        }
        set(refreshToken) {
            refreshTokenValue = refreshToken
            sharedPreferencesHelper.write("REFRESH_TOKEN", refreshToken)
        }

    // 内存中的authVer，为"0"时从本地缓存读取
    private var authVerValue = "0"

    var authVer: String
        get() {
            if ("0" == authVerValue) {
                authVerValue = sharedPreferencesHelper.getString("AUTH_VER_1")
            }
            if ("" == authVerValue) {
                authVerValue = "0"
            }
            return authVerValue
        }
        set(auth) {
            authVerValue = auth
            sharedPreferencesHelper.write("AUTH_VER_1", auth)
        }

    /**
     * App.instance must be available when Token is first used.
     */
    private var sharedPreferencesHelper: SharedPreferencesHelper =
        SharedPreferencesHelper.getInstance(App.instance)


    /**
     * 当code为401时，或者被登出、token失效等 使用
     */
    fun clear() {
        // Resets memory only; the stored values remain, so refreshToken then falls back to the
        // persisted one.
        authVerValue = "0"
        refreshTokenValue = ""
        accessToken = ""
    }
}
