package com.ixbebex.crm.im.service

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The IM portrait cache (table im_portrait_cache, updated by ImUserDao): how a user (userId) is
 * shown to an owner (mId), optionally within a group (gId).
 */
@Entity(tableName = "im_portrait_cache", primaryKeys = ["userId", "mId", "gId"])
data class ImUserInfo(
    val userId: String,
    val mId: String,
    val gId: String,
    val name: String?,
    val portrait: String?,
    val alias: String?,
    val gender: String?,
    val signature: String?,
    val homepage: String?,
    @ColumnInfo(name = "s_account") val sAccount: String?,
    @ColumnInfo(name = "user_role") val userRole: Int,
    val friendShip: Int,
    val edMainImResUri: String?
)
