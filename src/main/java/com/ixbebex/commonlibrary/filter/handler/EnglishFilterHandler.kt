/*
 * Supplies the ASCII letter ranges a-z and A-Z as an unbracketed regex fragment.
 */
package com.ixbebex.commonlibrary.filter.handler

/**
 * 过滤英文
 */
class EnglishFilterHandler : IFilterHandler {
    /**
     * 返回 过滤的正则
     */
    override fun getFilterRegexStr(): String {
        return "a-zA-Z"
    }

}
