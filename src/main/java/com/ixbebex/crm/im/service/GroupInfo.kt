/*
 * Describes a group's settings, counts and flags as a Room entity, one row per group id.
 */
package com.ixbebex.crm.im.service

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room stores the id property in a column named groupId, so the primary key and queries use
 * groupId, not id.
 */
@Entity
data class GroupInfo(@PrimaryKey @ColumnInfo(name = "groupId") val id: String,
                     val name: String,
                     val portraitUri: String,
                     val creatorId: String,
                     val memberCount: Int,
                     val maxMemberCount: Int,
                     val isMute: Int,
                     val certiStatus: Int,
                     val bulletin: String,
                     val memberProtection: String,
                     val sortRule: String,
                     val isQuit: Int)
