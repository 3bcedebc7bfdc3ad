package com.ixbebex.crm.im.model

/**
 * 删除收藏的请求体
 */
data class DelFavRequest(
        val ids: List<String>
)
