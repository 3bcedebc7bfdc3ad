/*
 * Supplies a dot as an unbracketed regex fragment; it is literal only inside a character class.
 */
package com.ixbebex.commonlibrary.filter.handler

/**
 * 过滤小数点
 */
class DecimalPointFilterHandler : IFilterHandler {
    /**
     * 返回 过滤的正则
     */
    override fun getFilterRegexStr(): String {
        return ".";
    }

}
