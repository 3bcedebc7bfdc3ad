package com.ixbebex.crm.im.rebuildkit

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 群聊缓存
 */
@Entity(tableName = "group_cache")
class GroupCache(
    @PrimaryKey val groupCode: String,
    val groupName: String,
    val portraitUri: String
) {
    // the column CacheDao orders the cached groups by
    var openIm: Int = 0
}
