package com.ixbebex.crm.im.service

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * A member of an IM group as stored locally (table groupmemberentity, ImGroupMemberDao): the
 * member's group display name, role (3 = owner, 2 = manager, 1 = plain member), profile, and the pinyin fields
 * the member lists sort and search by. One row per group and user.
 */
@Entity(tableName = "groupmemberentity", primaryKeys = ["groupId", "user_id"])
data class GroupMemberDB(
    val groupId: String,
    @ColumnInfo(name = "user_id") val userId: String,
    val nickname: String?,
    val role: Int,
    @ColumnInfo(name = "created_at") val createdAt: String?,
    @ColumnInfo(name = "created_time") val createdTime: String?,
    @ColumnInfo(name = "updated_at") val updatedAt: String?,
    @ColumnInfo(name = "updated_time") val updatedTime: String?,
    @ColumnInfo(name = "portrait_uri") val portraitUri: String?,
    val gender: String?,
    val phone: String?,
    val deleted: Int,
    @ColumnInfo(name = "pinyin_letter") val pinyinLetter: String?,
    @ColumnInfo(name = "sort_pingying") val sortPingying: String?,
    @ColumnInfo(name = "first_pinyinletter") val firstPinyinLetter: String?
)
