package com.ixbebex.crm.im.rebuildkit

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A conversation's pinned state kept locally until it is sent to the server: topStatue 1 = pinned,
 * state 1 = already sent, isPrivate 1 = private chat, 0 = group.
 */
@Entity(tableName = "top")
data class TopEntity(
    @PrimaryKey val targetId: String,
    val topStatue: Int,
    val state: Int,
    val isPrivate: Int
)
