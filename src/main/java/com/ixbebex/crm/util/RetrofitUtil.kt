/*
 * Turns a parameter map into an OkHttp JSON request body with a UTF-8 JSON media type, using a new
 * Gson on each call. createValueNull builds the body the same way but accepts maps with null
 * values.
 */
package com.ixbebex.crm.util

import androidx.annotation.Keep
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

@Keep
object RetrofitUtil {


    fun create(map: HashMap<String, Any>): RequestBody {
        return Gson().toJson(map).toRequestBody("application/json;charset=utf-8".toMediaType())
    }


    fun createValueNull(map: HashMap<String, Any?>): RequestBody {
        return Gson().toJson(map).toRequestBody("application/json;charset=utf-8".toMediaType())
    }

}
