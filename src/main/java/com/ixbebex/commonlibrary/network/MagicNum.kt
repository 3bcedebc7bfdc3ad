/*
 * Status codes; NetWorkOnlyResource treats any code other than REQUEST_SUCCESS_CODE as failure.
 */
package com.ixbebex.commonlibrary.network

const val  NETWORK_ERROR = 404
const val  REQUEST_SUCCESS_CODE = 200
