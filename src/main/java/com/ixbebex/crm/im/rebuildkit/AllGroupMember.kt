/*
 * Holds one group member's user, display name, role and timestamps.
 */
package com.ixbebex.crm.im.rebuildkit

data class AllGroupMember(
        val user: MemberUser,
        val createdAt:String,
        val displayName: String,
        val role: Int,
        val createdTime: Long,
        val updatedTime: Long
)
