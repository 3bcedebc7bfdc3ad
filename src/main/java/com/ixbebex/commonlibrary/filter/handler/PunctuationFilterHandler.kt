/*
 * Supplies the Unicode punctuation category \p{P} as a regex fragment for character classes.
 */
package com.ixbebex.commonlibrary.filter.handler

/**
 * 过滤标点
 */
class PunctuationFilterHandler : IFilterHandler {
    /**
     * 返回 过滤的正则
     */
    override fun getFilterRegexStr(): String {
        return "\\p{P}"
    }
}
