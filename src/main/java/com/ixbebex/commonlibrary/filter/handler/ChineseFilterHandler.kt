/*
 * Supplies the regex range U+4E00 to U+9FA5, the common CJK ideographs, without brackets.
 */
package com.ixbebex.commonlibrary.filter.handler

/**
 * 过滤出中文
 */
class ChineseFilterHandler : IFilterHandler {
    /**
     * 返回 过滤的正则
     */
    override fun getFilterRegexStr(): String {
        return "\\u4E00-\\u9FA5"
    }

}
