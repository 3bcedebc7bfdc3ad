/*
 * One page of chat records, together with its paging counters.
 */
package com.ixbebex.crm.entity

data class WorkWeChatResponse(
    val current: Int,
    val pages: Int,
    val total: Int,
    val size: Int,
    val records: MutableList<WorkWeChatEntity>
)
