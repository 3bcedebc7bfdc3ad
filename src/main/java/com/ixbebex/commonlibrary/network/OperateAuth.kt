package com.ixbebex.commonlibrary.network

/**
 * Immutable name/code pair of an operation permission.
 */
data class OperateAuth(val name: String, val code: String)
