/*
 * Posts work either to the main looper or to a cached pool that starts threads on demand and
 * reuses idle ones.
 */
package com.ixbebex.commonlibrary.network

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The main thread's handler and one pool of worker threads.
 */
object ThreadManager {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val workPool: ExecutorService = Executors.newCachedThreadPool()

    /**
     * Returns false on any thread without a looper, where myLooper() is null.
     */
    fun isInMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    fun runOnUIThread(runnable: Runnable) {
        // The runnable is always queued, even from the main thread, so it runs after the current
        // code and never inline.
        mainHandler.post(runnable)
    }

    fun runOnWorkThread(runnable: Runnable) {
        workPool.execute(runnable)
    }
}
