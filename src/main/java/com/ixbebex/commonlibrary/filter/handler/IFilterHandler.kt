package com.ixbebex.commonlibrary.filter.handler

/**
 * 规则处理接口
 */
interface IFilterHandler {
    /**
     * 返回 过滤的正则
     */
    fun getFilterRegexStr():String
}
