package com.ixbebex.crm.im.service

/**
 * A member of an IM group as the server sends it (ImService.getGroupMember): the user, the
 * member's display name in the group, the role (3 = owner, 2 = manager, 1 = member) and the times
 * of joining and of the last change.
 */
data class GroupMember(
    val user: User,
    val displayName: String,
    val role: Int,
    val createdAt: String?,
    val createdTime: String?,
    val updatedAt: String?,
    val updatedTime: String?
)
