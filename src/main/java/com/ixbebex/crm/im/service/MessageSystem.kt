package com.ixbebex.crm.im.service

/**
 * A system message of /sys/message/record: its kind (SCHEDULE_TIP, TASK_TIP, ...), text, the id
 * of the record it points to, and when it was sent.
 */
data class MessageSystem(
    val type: String?,
    val content: String?,
    val sourceId: String?,
    val createTime: String?
)
