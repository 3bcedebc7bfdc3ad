/*
 * Same shape as WeChatCustomerList, but its records list holds RecordWeChat items.
 */
package com.ixbebex.crm.entity

data class WeChatRecord(
    val current: Int,
    val pages: Int,
    val records: List<RecordWeChat>,
    val size: Int,
    val total: Int
)
