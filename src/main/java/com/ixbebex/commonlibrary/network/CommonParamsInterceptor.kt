/*
 * Rewrites every outgoing request: adds token and version headers, then appends each bodyMap entry
 * to the URL as a query pair.
 */
package com.ixbebex.commonlibrary.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 添加一些公共的请求参数
 */
internal class CommonParamsInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        builder.addHeader("accessToken", Token.accessToken)//添加.token信息
        builder.addHeader("version", "1.0") // 接口的版本
        builder.addHeader("authVer", Token.authVer)
        val url = builder.build().url
            .toString()
        val stringBuilder = StringBuilder(url)
        // A "?" is added only when the URL has none, so "a/b" with one entry becomes "a/b?&k=v".
        if (!url.contains("?")) {
            stringBuilder.append("?")
        }
        //自定义的参数
        bodyMap().forEach {
            stringBuilder.append("&").append(it.key).append("=").append(it.value)
        }

        val newUrl = stringBuilder.toString()
        // builder.url replaces the URL but keeps the headers added above.
        return chain.proceed(builder.url(newUrl).build())
    }
}
