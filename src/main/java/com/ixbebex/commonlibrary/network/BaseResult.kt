/*
 * Wraps a response's code, message, optional data and entity; success means code 200.
 */
package com.ixbebex.commonlibrary.network

data class BaseResult<T>(
    val code: Int,
    val message: String = "",
    val data: T? = null,
    val entity: ExpandEntity? = null
) {
    fun isSuccess(): Boolean = code == 200
}
