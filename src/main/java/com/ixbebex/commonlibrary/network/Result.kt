/*
 * code is nullable, so a missing code makes isSuccess() false; Kotlin callers may pass only the
 * code and message, leaving data and expand null.
 */
package com.ixbebex.commonlibrary.network

/**
 * The envelope of every backend answer: {code, message, data}; only 200 counts as success. The
 * server passes the user's permissions along in expand, which goes to CallBack.expandCall.
 */
data class Result<T>(
    val code: Int?,
    val message: String = "",
    val data: T? = null,
    val expand: Expand? = null
) {
    fun isSuccess(): Boolean = code == REQUEST_SUCCESS_CODE
}
