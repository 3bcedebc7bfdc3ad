package com.ixbebex.crm.im.rebuildkit

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 用户缓存: an IM user's name and portrait (table user_cache of CacheDao, keyed by the IM user
 * code in column rongToken).
 */
@Entity(tableName = "user_cache")
data class UserCache(
    @PrimaryKey @ColumnInfo(name = "rongToken") val userCode: String,
    val userName: String,
    val portraitUri: String
)
