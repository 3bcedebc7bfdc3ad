/*
 * Data class holding a menu entry's name and code.
 */
package com.ixbebex.commonlibrary.network

data class MenuAuth(val name: String, val code: String)
