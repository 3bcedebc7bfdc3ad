/*
 * Wraps one shared, lazily built Gson with null- and empty-tolerant conversions between objects,
 * JSON strings and JsonObject trees. The parse helpers catch errors and return null, an empty
 * string or no list instead of throwing, so callers must check results.
 */
package com.ixbebex.commonlibrary.util

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import java.util.LinkedList

object GsonUtils {
    /**
     * Marked PublishedApi so the public inline fromJson, which is inlined into callers' code, may
     * read this internal field.
     */
    @PublishedApi
    internal val gson by lazy {
        GsonBuilder().create()
    }

    fun toJson(t: Any?): String {

        // Null gives an empty string, not the JSON literal null.
        if (t == null) return ""
        return gson.toJson(t)
    }

    fun fromJson(t: String?, key: String): String {
        var value = ""
        if (t == null || t.isEmpty()) return value

        // A value such as a nested object makes asString throw UnsupportedOperationException; both
        // caught errors leave value empty.
        try {
            gson.fromJson(t, JsonObject::class.java)?.run {
                // A missing key leaves the default empty value
                get(key)?.let { value = it.asString }
            }
        } catch (e: UnsupportedOperationException) {
            e.message?.let { it.e() }
        } catch (e: JsonSyntaxException) {
            e.message?.let { it.e() }
        }
        return value
    }

    fun fromJsonObject(t: Any?): JsonObject? {
        if (t == null) return null
        // Gson's own map type goes straight to a tree, skipping the string round trip used for
        // every other input.
        if (t is LinkedTreeMap<*, *>) {
            return gson.toJsonTree(t).asJsonObject
        }
        return fromJson(toJson(t), JsonObject::class.java)
    }


    // Reified, so the TypeToken keeps the caller's type instead of an erased T.
    inline fun <reified T> fromJson(json: String?): T? {
        var t: T? = null
        if (json == null || json.isEmpty()) return t
        try {
            val type = object : TypeToken<T>() {}.type
            t = gson.fromJson(json, type)
        } catch (e: JsonSyntaxException) {
            e.message?.let { it.e() }
        }
        return t

    }

    fun <T> fromJson(json: String?, cls: Class<T>): T? {
        var t: T? = null
        if (json == null || json.isEmpty()) return t

        try {
            t = gson.fromJson(json, cls)
        } catch (e: JsonSyntaxException) {
            e.message?.let { it.e() }
        }
        return t
    }

    fun <T> fromJsonList(json: String?, cls: Class<T>): List<T>? {
        if (json == null || json.isEmpty()) return null

        var list: List<T>? = null
        val linkedList = LinkedList<T>()
        try {
            // Each element is bound to cls on its own; a syntax error discards any elements
            // already parsed and gives null.
            val jsonArray = JsonParser.parseString(json).asJsonArray
            for (element in jsonArray) {
                linkedList.add(gson.fromJson(element, cls))
            }
            list = linkedList
        } catch (e: JsonSyntaxException) {
            e.message?.let { it.e() }
        }
        return list
    }
}
