package com.ixbebex.crm.im.rebuildkit

/**
 * 群聊缓存
 */
class GroupCache(
    val groupCode: String,
    val groupName: String,
    val portraitUri: String
)
