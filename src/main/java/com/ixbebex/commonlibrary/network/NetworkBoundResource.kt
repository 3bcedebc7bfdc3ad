/*
 * Combines a database LiveData and a network LiveData into one MediatorLiveData of Resource
 * values. start reads the database first and lets shouldFetch decide whether to fetch. While the
 * call is running, fetchFromNetwork keeps showing database rows as LOADING. When the call answers,
 * it either re-attaches the database as ERROR, or saves the answer off the main thread and
 * attaches a fresh database query as SUCCESS.
 */
package com.ixbebex.commonlibrary.network

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * Serves data from the local database and refreshes it from the network: the stored rows are
 * shown first, the answer is saved through saveCallResult on a worker thread, then the database
 * is read again. A backend code other than 200 leaves the stored rows and reports ERROR.
 */
abstract class NetworkBoundResource<ResultType, RequestType> {
    private val result = MediatorLiveData<Resource<ResultType>>()

    init {
        // MediatorLiveData must be changed on the main thread. When the object is built there,
        // start() runs inside this constructor, before a subclass's own properties are set, so
        // loadFromDb and shouldFetch must not rely on them.
        if (ThreadManager.isInMainThread()) {
            start()
        } else {
            ThreadManager.runOnUIThread(Runnable { start() })
        }
    }

    private fun start() {
        result.value = Resource.loading(null)
        val dbSource = loadFromDb()
        // Only the first database emission decides whether to fetch. The source is removed before
        // it is re-added with another observer, because MediatorLiveData rejects one source with
        // two different observers.
        result.addSource(dbSource) { data ->
            result.removeSource(dbSource)
            if (shouldFetch(data)) {
                fetchFromNetwork(dbSource)
            } else {
                result.addSource(dbSource) { newData -> result.value = Resource.success(newData) }
            }
        }
    }

    private fun fetchFromNetwork(dbSource: LiveData<ResultType>) {
        val apiResponse = createCall()
        result.addSource(dbSource) { newData -> result.value = Resource.loading(newData) }
        result.addSource(apiResponse) { response ->
            result.removeSource(apiResponse)
            result.removeSource(dbSource)
            val answer = response as? Result<*>
            if (answer != null && answer.code != REQUEST_SUCCESS_CODE) {
                // Re-adding dbSource hands its current rows straight to the new observer. A null
                // code also lands here and is reported as NETWORK_ERROR; e.g. code 7 gives
                // error(message, 7, rows).
                result.addSource(dbSource) { newData ->
                    result.value = Resource.error(answer.message, answer.code ?: NETWORK_ERROR, newData)
                }
                return@addSource
            }
            // An answer that is not a Result counts as a success. The save runs on a worker
            // thread, and a new loadFromDb() LiveData is attached afterwards so that it reads the
            // saved rows.
            ThreadManager.runOnWorkThread(Runnable {
                saveCallResult(response)
                ThreadManager.runOnUIThread(Runnable {
                    result.addSource(loadFromDb()) { newData -> result.value = Resource.success(newData) }
                })
            })
        }
    }

    /**
     * By default the resource fetches every time, whatever the database holds.
     */
    protected open fun shouldFetch(data: ResultType?): Boolean = true

    protected abstract fun saveCallResult(item: RequestType)

    protected abstract fun loadFromDb(): LiveData<ResultType>

    protected abstract fun createCall(): LiveData<RequestType>

    fun asLiveData(): LiveData<Resource<ResultType>> = result
}
