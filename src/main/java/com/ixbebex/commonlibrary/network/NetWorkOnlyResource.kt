/*
 * Runs one network call when constructed and exposes its outcome as LiveData of Resource: loading
 * first, then error or success. Setup runs on the main thread; the reply is checked, converted on
 * a worker thread, handed to saveCall and posted. Subclasses supply callNet and may override
 * transformRequestType and saveCall.
 */
package com.ixbebex.commonlibrary.network

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

abstract class NetWorkOnlyResource<ResultType, RequestType>{
    private val mediatorLiveData: MediatorLiveData<Resource<ResultType>>

    abstract fun callNet(): LiveData<RequestType>

    init {
        mediatorLiveData = MediatorLiveData<Resource<ResultType>>()
        // setValue and addSource must run on the main thread, so construction off it defers init
        // to the UI thread.
        if (ThreadManager.isInMainThread()) {
            init()
        } else {
            ThreadManager.runOnUIThread(Runnable { init() })
        }
    }

    fun init() {
        mediatorLiveData.setValue(Resource.loading(null))
        doNetWork()
    }

    private fun doNetWork() {
        val data = callNet()
        // Only the first value counts: removeSource runs first, so later emissions of data are
        // ignored.
        mediatorLiveData.addSource(data, object : Observer<RequestType?> {

            override fun onChanged(response: RequestType?) {
                mediatorLiveData.removeSource(data)
                if (response is Result<*>) {
                    val result = response as Result<*>?
                    if (result!!.code != REQUEST_SUCCESS_CODE) {
                        mediatorLiveData.setValue(Resource.error(result.message, result.code!!, null))
                        return
                    }
                }
                ThreadManager.runOnWorkThread(Runnable {
                    // The subclass conversion wins; if it returns null the Result's data is used,
                    // so success may carry null.
                    var data1 =
                        transformRequestType(response)
                    if (data1 == null) {
                        data1 = transformDefault(response)
                    }
                    // A failing saveCall is only logged, so success is still posted.
                    try {
                        saveCall(response)
                    } catch (e: Exception) {
                        Log.e("saveCallError", "=====saveCallError=======")
                    }
                    mediatorLiveData.postValue(Resource.success(data1))
                })
            }
        })
    }

    open fun saveCall(response: RequestType?) {}

    protected open fun transformRequestType(type: RequestType?): ResultType? {
        return null
    }

    internal fun transformDefault(response: RequestType?): ResultType? {
        if (response is Result<*>) {
            val result = response as Result<*>?
            return if (result!!.data != null) {
                result.data as ResultType?
            } else null
        }
        return null
    }

    fun asLive(): LiveData<Resource<ResultType>> {
        return mediatorLiveData
    }

}
