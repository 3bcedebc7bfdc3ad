package com.ixbebex.crm.im.service

/**
 * One page of system messages.
 */
data class MessageSystemList(
    val current: Int,
    val pages: Int,
    val total: Int,
    val size: Int,
    val records: List<MessageSystem>
)
