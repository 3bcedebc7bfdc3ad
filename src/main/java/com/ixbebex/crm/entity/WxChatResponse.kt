/*
 * Carries one page of chat records plus its paging counters.
 */
package com.ixbebex.crm.entity

data class WxChatResponse(
    val current: Int,
    val pages: Int,
    val total: Int,
    val size: Int,
    val records: MutableList<WxChatEntity>
)
