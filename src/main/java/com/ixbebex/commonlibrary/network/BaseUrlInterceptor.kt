/*
 * Redirects each OkHttp request to the scheme, host and port of App.instance.newBaseUrl while
 * getChangeNetWork() is true, keeping path and query. If switching is off or newBaseUrl fails to
 * parse, the request goes through unchanged.
 */
package com.ixbebex.commonlibrary.network

import com.ixbebex.commonlibrary.base.App
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * 网络拦截器，用来判断是否需要切换 baseUrl 地址
 */

class BaseUrlInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()

        // 判断是否需要更换网络地址
        if (App.instance.getChangeNetWork()) {

            // 得到现在网络请求的URL
            val nowUrl = request.url

            // 需要更换的URL
            val newUrl = App.instance.newBaseUrl.toHttpUrlOrNull()

            //需要判断newUrl非空，其他情况就不改变
            val finalUrl = newUrl?.let { nowUrl.newBuilder().scheme(it.scheme).host(it.host).port(it.port).build() }

            if (finalUrl != null) {
                val newRequest = request.newBuilder().url(finalUrl).build()
                return chain.proceed(newRequest)
            }
            return chain.proceed(request)
        }
        return chain.proceed(request)
    }
}
