/*
 * Stores string pairs in MMKV's default instance through the shared instant; init must run before
 * the first read or write, and missing keys read as an empty string.
 */
package com.ixbebex.commonlibrary.util

import android.content.Context
import com.tencent.mmkv.MMKV

class MMkvUtils {

    companion object {
        val instant by lazy {
            MMkvUtils()
        }
    }

    private val mmkv: MMKV by lazy {
        MMKV.defaultMMKV()
    }

    fun init(context: Context) {
        MMKV.initialize(context)
    }

    fun setValue(key: String, value: String) {
        mmkv.encode(key, value)
    }

    fun getValue(key: String): String {
        return mmkv.decodeString(key, "") ?: ""
    }
}
