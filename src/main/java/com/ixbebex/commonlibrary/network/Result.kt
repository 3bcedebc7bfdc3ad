package com.ixbebex.commonlibrary.network

/**
 * The envelope of every backend answer: {code, message, data}; only 200 counts as success.
 */
data class Result<T>(
    val code: Int?,
    val message: String = "",
    val data: T? = null
) {
    fun isSuccess(): Boolean = code == REQUEST_SUCCESS_CODE
}
