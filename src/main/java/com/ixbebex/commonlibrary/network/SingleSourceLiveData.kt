package com.ixbebex.commonlibrary.network

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * Mirrors a single source LiveData. [.setSource] may be called before the
 * [.onActive] method is called; a new source replaces the previous one.
 *
 */
class SingleSourceLiveData<T> : MutableLiveData<T>() {

    var lastSource: LiveData<T>? = null
    var lastData: T? = null

    /**
     * A non-null value that is the same object as the last forwarded one is skipped, such as a
     * source re-delivering its current value when observed again. Null is always forwarded.
     */
    private val observer = Observer<T> {
        if (it != null && it === lastData) {
            return@Observer
        }
        lastData = it
        value = it
    }

    @MainThread
    override fun onActive() {
        super.onActive()
        // The source is observed only while this has active observers.
        lastSource?.observeForever(observer)
    }

    @MainThread
    override fun onInactive() {
        super.onInactive()
        lastSource?.removeObserver(observer)
    }

    @MainThread
    fun setSource(source: LiveData<T>) {
        if (lastSource === source) {
            return
        }
        lastSource?.removeObserver(observer)
        lastSource = source
        // If this is already active, the new source is attached at once; otherwise onActive
        // attaches it.
        if (hasActiveObservers() == true) lastSource?.observeForever(observer)
    }
}
