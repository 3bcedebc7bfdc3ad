/*
 * Supplies the ASCII digit range 0-9 as an unbracketed regex fragment.
 */
package com.ixbebex.commonlibrary.filter.handler

/**
 * 过滤数字
 */
class NumberFilterHandler : IFilterHandler {
    /**
     * 返回 过滤的正则
     */
    override fun getFilterRegexStr(): String {
        return "0-9"
    }

}
