/*
 * A property delegate over one SharedPreferences file. Reads and writes pick the typed accessor
 * from the runtime type of the default or the value: Int, Long and Boolean are kept as such, and
 * anything else is stored as its toString text.
 */
package com.ixbebex.commonlibrary.util

import android.content.Context
import com.ixbebex.commonlibrary.base.App
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property stored in the app's preferences ("tdproject") under the given key.
 */
class Preference<T>(private val name: String, private val default: T) : ReadWriteProperty<Any?, T> {
    /**
     * Lazy, so App.context is first needed on the first read or write, not when the delegate is
     * built.
     */
    private val prefs by lazy { App.context.getSharedPreferences("tdproject", Context.MODE_PRIVATE) }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs) {
        when (default) {
            is Int -> getInt(name, default)
            is Long -> getLong(name, default)
            is Boolean -> getBoolean(name, default)
            else -> getString(name, default.toString())
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        with(prefs.edit()) {
            // Every branch returns the editor, so the apply() below is the editor's own and writes
            // in the background.
            when (value) {
                is Int -> putInt(name, value)
                is Long -> putLong(name, value)
                is Boolean -> putBoolean(name, value)
                else -> putString(name, value.toString())
            }
        }.apply()
    }
}
