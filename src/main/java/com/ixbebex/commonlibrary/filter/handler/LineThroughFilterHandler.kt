/*
 * Supplies the hyphen as a regex fragment, with no brackets or escaping.
 */
package com.ixbebex.commonlibrary.filter.handler

/**
 * 过滤中划线
 */
class LineThroughFilterHandler : IFilterHandler {
    /**
     * 返回 过滤的正则
     */
    override fun getFilterRegexStr(): String {
        return "-"
    }

}
