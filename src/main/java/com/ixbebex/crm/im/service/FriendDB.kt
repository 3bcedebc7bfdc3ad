package com.ixbebex.crm.im.service

import androidx.room.Entity

/**
 * A friend of an IM user as stored locally (FriendDao): whose friend (ownerId) and the friend's
 * name and portrait.
 */
@Entity(tableName = "friend", primaryKeys = ["id", "ownerId"])
data class FriendDB(
    val id: String,
    val ownerId: String,
    val name: String?,
    val portraitUri: String?
)
