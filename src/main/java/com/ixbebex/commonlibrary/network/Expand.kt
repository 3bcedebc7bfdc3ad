/*
 * Data class wrapping a nullable Auth, the argument of CallBack.expandCall.
 */
package com.ixbebex.commonlibrary.network

data class Expand(val auth: Auth?)
