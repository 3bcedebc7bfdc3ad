package com.ixbebex.crm.im.model

/**
 * 发送目标
 */
data class TargetId(
        val type: String,
        val id: String
)
