package com.ixbebex.crm.im.rebuildkit

/**
 * 群成员
 */
data class GroupMember(
        val groupId: String,
        val userId: String,
        val userName: String,
)
