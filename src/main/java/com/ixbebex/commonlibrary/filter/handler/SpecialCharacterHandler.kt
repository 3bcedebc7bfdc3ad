package com.ixbebex.commonlibrary.filter.handler

/**
 * 过滤出特殊字符
 */
class SpecialCharacterHandler : IFilterHandler {
    /**
     * 返回 过滤的正则
     */
    override fun getFilterRegexStr(): String {
        // Printable ASCII symbols, each escaped so that it stays literal inside [...].
        return "!-/:-@\\[-`{-~"
    }
}
