/*
 * Wraps one OkHttpClient in a lazily created singleton. Both public methods move the work to
 * ThreadManager's worker pool and call the private upload. upload builds the PUT request, runs it
 * synchronously and reduces every failure to null. The two public methods differ only in how they
 * report that result.
 */
package com.ixbebex.crm.control

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixbebex.commonlibrary.network.CallBack
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.commonlibrary.network.ThreadManager
import java.io.File
import java.net.URLConnection
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Uploads local files to the file store of the app's server: each file is sent with
 * `PUT <CallBack.baseUrl>oss/<folder>/<random name>.<extension>`, and the server answers the
 * file's URL in the envelope's data. The upload runs on a worker thread; the callbacks come from
 * that thread, and an empty URL (beginUpload) or onFailure (uploadMedia) means it failed.
 */
class OssService private constructor() {

    interface UploadCallBack {
        fun onProgressCallback(progress: Double)
        fun onSuccess(callBackUrl: String)
        fun onFailure()
    }

    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * Uploads the file into the folder; the callback gets (100.0, url) once it is stored, or
     * (100.0, "") if it could not be.
     */
    fun beginUpload(folder: String, localPath: String, callBack: (progress: Double, url: String) -> Unit) {
        // Progress is never reported step by step: the callback fires exactly once, always with
        // 100.0.
        ThreadManager.runOnWorkThread {
            callBack(100.0, upload(folder, localPath) ?: "")
        }
    }

    fun uploadMedia(folder: String, localPath: String, callBack: UploadCallBack?) {
        ThreadManager.runOnWorkThread {
            val url = upload(folder, localPath)
            if (url == null) {
                callBack?.onFailure()
            } else {
                // On success the callback gets onProgressCallback(100.0) before onSuccess; a
                // failure gets only onFailure.
                callBack?.onProgressCallback(100.0)
                callBack?.onSuccess(url)
            }
        }
    }

    private fun upload(folder: String, localPath: String): String? {
        val file = File(localPath)
        if (!file.isFile) return null
        // File.extension is the text after the last dot, so photo.tar.gz gives .gz and a name
        // without a dot gives no extension.
        val extension = file.extension.let { if (it.isEmpty()) "" else ".$it" }
        // The type is guessed from the file name, e.g. image/png for a.png; an unknown name falls
        // back to application/octet-stream.
        val mediaType = (URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream").toMediaTypeOrNull()
        // With folder "/img/" and a .jpg file, the path after baseUrl becomes oss/img/<uuid>.jpg,
        // so baseUrl must end with a slash.
        val request = Request.Builder()
            .url(CallBack.baseUrl + "oss/" + folder.trim('/') + "/" + UUID.randomUUID() + extension)
            .put(file.asRequestBody(mediaType))
            .build()
        return try {
            // execute blocks the worker thread. The return null inside use leaves upload and still
            // closes the response.
            client.newCall(request).execute().use { response ->
                val body = response.body?.string() ?: return null
                val result: Result<String> = Gson().fromJson(body, object : TypeToken<Result<String>>() {}.type)
                // Success needs a 2xx status, a success envelope code and a non-empty data URL;
                // anything else yields null.
                if (response.isSuccessful && result.isSuccess()) result.data?.takeIf { it.isNotEmpty() } else null
            }
        } catch (e: Exception) {
            // Exceptions from the network or from JSON parsing are logged and turned into null.
            Log.e("OssService", "upload of $localPath failed", e)
            null
        }
    }

    companion object {
        @Volatile
        private var instance: OssService? = null

        /** One uploader for the process; the context is not needed by it. */
        @Suppress("UNUSED_PARAMETER")
        fun getInstance(context: Context): OssService {
            return instance ?: synchronized(this) {
                instance ?: OssService().also { instance = it }
            }
        }
    }
}
