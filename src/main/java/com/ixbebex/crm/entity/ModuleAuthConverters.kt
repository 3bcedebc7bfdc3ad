/*
 * Converts between a JSON string and a list of ModuleAuth objects with Gson, building a new Gson
 * instance on each call.
 */
package com.ixbebex.crm.entity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixbebex.commonlibrary.network.ModuleAuth

class ModuleAuthConverters {
    fun stringToObject(value: String): List<ModuleAuth> {
        // The anonymous TypeToken subclass keeps the full generic type List<ModuleAuth>, which
        // erasure would otherwise lose.
        val listType = object : TypeToken<List<ModuleAuth>>() {}.type

        return Gson().fromJson(value, listType)
    }

    /**
     * The parameter accepts a list of any element type, not only ModuleAuth.
     */
    fun objectToString(list: List<Any>): String {
        return Gson().toJson(list)
    }
}
