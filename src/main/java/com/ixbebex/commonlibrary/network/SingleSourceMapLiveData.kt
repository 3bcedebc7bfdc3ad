/*
 * Forwards mapped values from at most one LiveData at a time: e.g. with a mapping of it * 2, a
 * source emitting 3 sets the value 6, and after setSource(b) the old source's later values are
 * ignored.
 */
package com.ixbebex.commonlibrary.network

import androidx.annotation.MainThread
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * Like SingleSourceLiveData, but each value of the current source passes through the mapping
 * function first; a new source replaces the previous one.
 */
class SingleSourceMapLiveData<S, T>(private val mapping: Function<S, T>) : MediatorLiveData<T>() {
    private var lastSource: LiveData<S>? = null

    @MainThread
    fun setSource(source: LiveData<S>) {
        // Passing the same instance again is a no-op, so addSource never sees one source twice.
        if (lastSource === source) {
            return
        }
        lastSource?.let { removeSource(it) }
        lastSource = source
        addSource(source) { value = mapping.apply(it) }
    }
}
