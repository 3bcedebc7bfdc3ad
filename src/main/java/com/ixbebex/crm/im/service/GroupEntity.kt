package com.ixbebex.crm.im.service

/**
 * Equality covers all three fields, so same groupId with different names compares unequal.
 */
data class GroupEntity(
    val groupId: String,
    val name: String,
    val portraitUri: String
)
