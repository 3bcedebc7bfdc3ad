package com.ixbebex.commonlibrary.network

/**
 * Immutable name/code pair of a product permission.
 */
data class ProductAuth(val name: String, val code: String)
