/*
 * Wraps one private SharedPreferences file with helpers to read and write strings and ints,
 * returning "" or 0 for missing keys. Writes go through a single shared Editor and are applied
 * asynchronously. The one instance is created lazily from the context passed to the first
 * getInstance call, and later contexts are ignored.
 */
package com.ixbebex.commonlibrary.network

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesHelper private constructor(context: Context) {
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(SPFILE_NAME, Context.MODE_PRIVATE)
    private val editor: SharedPreferences.Editor = sharedPreferences.edit()

    fun write(key: String, value: String) {
        editor.putString(key, value).apply()
    }

    fun write(key: String, value: Int) {
        editor.putInt(key, value).apply()
    }

    fun getString(key: String): String = sharedPreferences.getString(key, "") ?: ""

    fun getInt(key: String): Int = sharedPreferences.getInt(key, 0)

    companion object {
        private const val SPFILE_NAME = "tdproject"

        private var instance: SharedPreferencesHelper? = null

        fun getInstance(context: Context): SharedPreferencesHelper {
            if (instance == null) {
                instance = SharedPreferencesHelper(context)
            }

            return instance!!
        }
    }
}
