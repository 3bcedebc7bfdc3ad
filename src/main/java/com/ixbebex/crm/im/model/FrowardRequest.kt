package com.ixbebex.crm.im.model

/**
 * 收藏转发请求体
 */
data class FrowardRequest(
        val favIds: List<String>,
        val targetIds: List<TargetId>
)
