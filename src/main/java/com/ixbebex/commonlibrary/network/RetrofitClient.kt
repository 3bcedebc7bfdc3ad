/*
 * Builds the Retrofit instance used to create API services, on an OkHttp client whose interceptor
 * chain adds shared parameters, rewrites base URLs, handles token expiry and logs traffic. Each
 * response goes through TokenInterceptor, which first peeks at the JSON code for update or overdue
 * signals, then for the expiry code 10000. On expiry it calls the synchronized getNewToken, which
 * posts to the refresh endpoint with a separate client and stores the new tokens in Token. The
 * interceptor then replays the request once with the new accessToken header. tokenRefreshError and
 * tokenChangedTime are the shared state that gates those refresh attempts.
 */
package com.ixbebex.commonlibrary.network

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixbebex.crm.im.model.RefreshTokenResult
import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.util.Objects
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * @ClassName: RetrofitClient
 * @Description: Retrofit网络请求 Client 封装类
 */
class RetrofitClient(private var baseUrl: String) {

    /**
     * Wall-clock millis of the last refresh attempt, whether it succeeded or not; it starts at 0,
     * so the first refresh always passes the REFRESH_TOKEN_VALID_TIME check.
     */
    private var tokenChangedTime: Long = 0// 本地token被修改时间
    /**
     * Acts as a permission flag: true lets getNewToken refresh, false makes it return false at
     * once. getNewToken clears it after a failed refresh, and isTokenExpired sets it back on any
     * response it does not judge expired.
     */
    private var tokenRefreshError =
        false// 刷新接口返回失败后置为false，不再刷新token

    private lateinit var mRetrofit: Retrofit

    /**
     * Init blocks run in declaration order after property initializers, so refreshing is enabled
     * before the client is built.
     */
    init {
        tokenRefreshError = true
    }

    init {
        val httpLoggingInterceptor =
            HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
                Log.i("RetrofitLog", "retrofitBack ======================= $message")
            })

        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        // 日志中不输出token
        httpLoggingInterceptor.redactHeader("accessToken")

        // OkHttp runs application interceptors in the order added, so TokenInterceptor sees each
        // request after the first two have handled it, and the innermost logger also logs a
        // replayed request.
        val okHttpClientBuilder = OkHttpClient.Builder()
            .addInterceptor(CommonParamsInterceptor())
            .addInterceptor(BaseUrlInterceptor())                      //自定义的baseUrl拦截器
            .addInterceptor(TokenInterceptor())
            .addInterceptor(httpLoggingInterceptor)
            .connectTimeout(API_CONNECT_TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(API_READ_TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(API_WRITE_TIME_OUT, TimeUnit.SECONDS)

        // Retrofit requires a base URL ending in a slash, so one is appended when absent: "api/v1"
        // becomes "api/v1/" while "api/v1/" is kept; an empty string is passed on unchanged.
        if (!TextUtils.isEmpty(baseUrl)) {
            if (baseUrl.lastIndexOf("/") != baseUrl.length - 1) {
                baseUrl += "/"
            }
        }

        val retrofit = Retrofit.Builder()
            .client(okHttpClientBuilder.build())
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(LiveDataCallAdapterFactory())
            .build()
        mRetrofit = retrofit

    }


    /**
     * token过期判断
     * 当code值是10000时提示token过期，去刷新token，
     */
    private fun isTokenExpired(response: Response): Boolean {
        // Reads a copy of the body into one string, joining lines without separators, and parses
        // it as Result. Only code 10000 counts as expired; a body that fails to parse is treated
        // as not expired after its stack trace is printed.
        val gson = Gson()
        try {
            val charset = Charset.forName("UTF-8")
            // peekBody buffers a copy, so the real body stays unread for Retrofit's converter and
            // for the next check in the chain.
            val source = response.peekBody(Long.MAX_VALUE)
            val bufferedReader = BufferedReader(InputStreamReader(source.byteStream(), charset))
            var line = bufferedReader.readLine()
            val res = StringBuilder()
            while (line != null) {
                res.append(line)
                line = bufferedReader.readLine()
            }
            source.byteStream().close()
            val result = gson.fromJson(res.toString(), Result::class.java)
            if (result.code == 10000) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        tokenRefreshError = true
        return false
    }


    /**
     * 是否需要版本更新判断
     */
    private fun isUpdate(response: Response): Boolean {
        // Reads the body the same way as isTokenExpired. Code -1 passes any non-null data to
        // CallBack.updateCall, and code 80000 calls CallBack.overdueCallBack; both return true, so
        // the interceptor cancels the call.
        val gson = Gson()
        try {
            val charset = Charset.forName("UTF-8")
            val source = response.peekBody(Long.MAX_VALUE)
            val bufferedReader = BufferedReader(InputStreamReader(source.byteStream(), charset))
            var line = bufferedReader.readLine()
            val res = StringBuilder()
            while (line != null) {
                res.append(line)
                line = bufferedReader.readLine()
            }
            Log.d("responseBody--->", res.toString())
            source.byteStream().close()
            val result = gson.fromJson(res.toString(), Result::class.java)
            if (result.code == -1) {
                if (result.data != null) {
                    CallBack.updateCall(result.data)
                }
                return true
            } else if (result.code == 80000) {
                CallBack.overdueCallBack("")
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     *获取新accessToken
     */
    @Synchronized
    private fun getNewToken(): Boolean {

        // Synchronized on the client, so concurrent requests that all hit code 10000 refresh one
        // at a time.
        if (tokenRefreshError) {
            // A caller arriving within 5000 ms of the last attempt skips the request and returns
            // true, reusing Token.accessToken. Example: a refresh finished at t=1000 and a second
            // thread enters at t=3000; 2000 ≤ 5000, so it retries with the token just stored.
            if (System.currentTimeMillis() - tokenChangedTime > REFRESH_TOKEN_VALID_TIME) {//防止同一时刻多个接口同时刷新token
                val interceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
                    Log.i("RetrofitLog", "retrofitBack ======================= $message")
                })

                Log.e("refreshToken===>", "start")
                val okHttpClient =
                    OkHttpClient().newBuilder().addInterceptor(interceptor).build()
                val gson = Gson()
                val requestBody =
                    "".toRequestBody("application/json; charset=utf-8".toMediaType())
                // The URL is the CallBack base URL plus the refresh path, then "?" and
                // "&key=value" for each bodyMap entry in HashMap iteration order. The
                // {refreshToken} placeholder in the path is then replaced with the stored refresh
                // token.
                val url = StringBuilder()
                url.append(CallBack.baseUrl).append(REFRESH_TOKEN).append("?")
                val bodyMap = bodyMap()
                for (key in bodyMap.keys) {
                    url.append("&").append(key).append("=").append(bodyMap[key])
                }
                val refreshToken =
                    (url.toString().replace(
                        "{refreshToken}",
                        Token.refreshToken,
                        false
                    ))

                val response = okHttpClient.newCall(
                    Request.Builder()
                        .url(refreshToken)
                        .post(requestBody)
                        .addHeader("accessToken", Token.refreshToken)
                        .addHeader("version", PLAT_FROM_VERSION)
                        .build()
                ).execute()

                // A non-200 status is handled like a rejected refresh: CallBack.tokenInvalid is
                // called and refreshing is disabled.
                if (response.code == 200) {
                    val result =
                        gson.fromJson<Result<RefreshTokenResult>>(
                            Objects.requireNonNull(response.body)!!.string(),
                            object : TypeToken<Result<RefreshTokenResult>>() {

                            }.type
                        )
                    if (result.isSuccess()) {
                        Token.accessToken = result.data!!.accessToken
                        Token.refreshToken = result.data.refreshToken
                        tokenChangedTime =
                            System.currentTimeMillis() // 获取最新时间，该次token刷新完毕
                        Log.e("refreshToken===>", "success")
                        return true
                    } else {
                        CallBack.tokenInvalid()
                        tokenChangedTime =
                            System.currentTimeMillis() // 获取最新时间，该次token刷新完毕
                        Log.e("refreshToken===>", "faiul")

                        tokenRefreshError = false
                        return false
                    }
                } else {
                    CallBack.tokenInvalid()
                    tokenChangedTime = System.currentTimeMillis()
                    Log.e("refreshToken===>", "faiul")

                    tokenRefreshError = false
                    return false
                }
            } else {
                Log.e("refreshToken===>", "no need refresh")

                return true
            }
        } else {
            return false
        }
    }

    /**
     * 根据传入的Class对象，返回一个相应Server的实例
     */
    fun <T> createService(service: Class<T>): T {
        return mRetrofit.create(service)
    }


    /**
     * token拦截器
     */
    inner class TokenInterceptor : Interceptor {
        /**
         * Update and overdue codes take precedence over expiry, so such a response cancels the
         * call and is returned as is. The response to the replayed request is not checked again,
         * so each call gets at most one refresh-and-retry.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            val response = chain.proceed(chain.request())
            Log.d("responseBodyURL--->", chain.request().url.toString())
            // 根据和服务端的约定判断token是否过期
            return if (!isUpdate(response)) {
                if (isTokenExpired(response)) {
                    // 获取新的accessToken，并重新请求（同步）
                    if (getNewToken()) {
                        // 重新请求 成功后将最新的token带入;removeHeader是可有可无的，但是这里不去掉header的话，新的token是这样的"xxxxx,xxxxx"
                        val request = chain.request()
                            .newBuilder()
                            .removeHeader("accessToken")
                            .addHeader("accessToken", Token.accessToken)
                            .build()
                        // Releases the first response before the same chain is proceeded a second
                        // time.
                        response.close()
                        chain.proceed(request)
                    } else {
                        //如果刷新token失败，就把此次请求给取消
                        chain.call().cancel()
                        response
                    }
                } else {
                    response
                }
            } else {
                chain.call().cancel()
                response
            }
        }
    }
}
