/*
 * LiveData observer that casts each value to Resource and dispatches to success, loading or error
 * by its status; a value that isn't a Resource throws ClassCastException.
 */
package com.ixbebex.commonlibrary.network

import androidx.lifecycle.Observer

abstract class NetResultObserver<T> : Observer<T> {
    override fun onChanged(t: T) {
        val resource =  t as Resource<*>
        if (resource.status == Status.SUCCESS) {
            success(t)
        } else if (resource.status == Status.LOADING) {
            loading()
        } else if (resource.status == Status.ERROR) {
            error(t)
        }
    }

    abstract fun error(t: T)
    abstract fun loading()
    abstract fun success(t: T)
}
