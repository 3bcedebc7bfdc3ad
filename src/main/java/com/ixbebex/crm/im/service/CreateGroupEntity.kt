/*
 * Holds a created group's id, portrait, member count and per-member status entries.
 */
package com.ixbebex.crm.im.service

data class CreateGroupEntity(
    val id: String,
    val portraitUri: String,
    val memberCount: Int,
    val userStatus: List<CreateGroupMember>
)
