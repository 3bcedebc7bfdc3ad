/*
 * Room entity for one cached group member, stored in table group_membe_cache, with userCode kept
 * in the column named userId.
 */
package com.ixbebex.crm.im.rebuildkit

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 群聊成员缓存
 */
@Entity(tableName = "group_membe_cache")
class GroupMemberCache(
    @ColumnInfo(name = "userId") val userCode: String,
    val groupId: String,
    val userName: String,
    val portraitUri: String,
    val mentionedName: String
) {
    /**
     * The key joins groupId and userCode with no separator, so groupId "g7" and userCode "u3" give
     * "g7u3".
     */
    @PrimaryKey
    var id: String = "${groupId}${userCode}"
}
