/*
 * An immutable status record built through the companion factories, which fix the message and code
 * for each status: success gets REQUEST_SUCCESS_CODE, loading gets 0, and error(code, data) gets
 * an empty message.
 */
package com.ixbebex.commonlibrary.network

/**
 * What a screen observes: the status of a call with its data, message and backend code.
 */
data class Resource<T>(val status: Status, val data: T?, val message: String, val code: Int) {

    companion object {
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, "", REQUEST_SUCCESS_CODE)

        fun <T> error(code: Int, data: T?): Resource<T> = Resource(Status.ERROR, data, "", code)

        fun <T> error(message: String, code: Int, data: T?): Resource<T> = Resource(Status.ERROR, data, message, code)

        fun <T> loading(data: T?): Resource<T> = Resource(Status.LOADING, data, "", 0)
    }
}
