/*
 * Data class holding a module entry's name and code.
 */
package com.ixbebex.commonlibrary.network

data class ModuleAuth(val name: String, val code: String)
