/*
 * Converts between a JSON string and a list of ProductAuth objects using Gson, in both directions.
 */
package com.ixbebex.crm.entity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixbebex.commonlibrary.network.ProductAuth

class ProductAuthConverters {
    fun stringToObject(value: String): List<ProductAuth> {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // ProductAuth items rather than plain maps.
        val listType = object : TypeToken<List<ProductAuth>>() {

        }.type
        return Gson().fromJson(value, listType)
    }

    fun objectToString(list: List<Any>): String {
        val gson = Gson()
        return gson.toJson(list)
    }
}
