/*
 * Adapts Retrofit calls into LiveData. get accepts only a parameterized LiveData return type and
 * passes its element type to LiveDataCallAdapter. That adapter wraps each Call in a LiveData that
 * enqueues the call only once, on first activation. Every outcome, whether a body, an HTTP error
 * or a transport failure, is posted as a single value, and an envelope's expand is sent to the
 * main thread first.
 */
package com.ixbebex.commonlibrary.network

import androidx.lifecycle.LiveData
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Lets Retrofit interfaces return LiveData<Result<T>>: the call starts when the LiveData is first
 * observed, and a failed transport or a non-2xx answer arrives as a Result with that code. An
 * envelope's expand is handed to CallBack.expandCall on the main thread.
 */
class LiveDataCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit try its other adapter factories, and a raw LiveData with no
        // type argument is refused as well.
        if (getRawType(returnType) != LiveData::class.java || returnType !is ParameterizedType) {
            return null
        }
        // The converter decodes the upper bound of the type argument, e.g. Result<Foo> for
        // LiveData<Result<Foo>>, or X for LiveData<out X>.
        return LiveDataCallAdapter<Any>(getParameterUpperBound(0, returnType))
    }

    private class LiveDataCallAdapter<R>(private val responseType: Type) : CallAdapter<R, LiveData<R>> {
        override fun responseType(): Type = responseType

        override fun adapt(call: Call<R>): LiveData<R> = object : LiveData<R>() {
            private val started = AtomicBoolean(false)

            override fun onActive() {
                super.onActive()
                // onActive fires each time the observer count goes from none to some; the flag
                // lets only the first time enqueue the call, and later observers get the value
                // already posted.
                if (!started.compareAndSet(false, true)) {
                    return
                }
                call.enqueue(object : Callback<R> {
                    override fun onResponse(call: Call<R>, response: Response<R>) {
                        val body = response.body()
                        (body as? Result<*>)?.expand?.let { ThreadManager.runOnUIThread(Runnable { CallBack.expandCall(it) }) }
                        // Retrofit leaves the body null for a non-2xx answer, so that answer
                        // becomes a Result with the HTTP code and message; the cast assumes R is a
                        // Result type.
                        @Suppress("UNCHECKED_CAST")
                        postValue(body ?: Result<Any>(response.code(), response.message()) as R)
                    }

                    override fun onFailure(call: Call<R>, throwable: Throwable) {
                        // A transport failure carries NETWORK_ERROR and the exception's message,
                        // or an empty message if the exception has none.
                        @Suppress("UNCHECKED_CAST")
                        postValue(Result<Any>(NETWORK_ERROR, throwable.message ?: "") as R)
                    }
                })
            }
        }
    }
}
