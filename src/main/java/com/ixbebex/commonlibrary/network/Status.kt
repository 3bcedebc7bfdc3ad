/*
 * Enumerates the three states a network request can report: success, error or loading.
 */
package com.ixbebex.commonlibrary.network

/**
 * 网络请求返回的状态枚举
 */
enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
