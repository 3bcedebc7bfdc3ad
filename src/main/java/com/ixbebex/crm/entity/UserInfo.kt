/*
 * Serves both as a parcelable value and as a Room row. Room maps id, realname and departId to the
 * userId, Name and departmentId columns. _id is the row key, and leaving it at 0 lets Room assign
 * it on insert. Because userId has a unique index, a second row with the same userId conflicts
 * with the existing one.
 */
package com.ixbebex.crm.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

/**
 * A colleague of /sys/user/list/all, also the row of the local address book (table UserInfo,
 * UserDao; one row per userId). The pinyin fields are filled on the client before storing; a row
 * whose id is empty is a letter header of the address book. isSelect/isSelected are the IM
 * picker's state.
 */
@Parcelize
@Entity(tableName = "UserInfo", indices = [Index(value = ["userId"], unique = true)])
data class UserInfo(
    @ColumnInfo(name = "userId") var id: String,
    var pinyinLetter: String,
    var avatar: String,
    @ColumnInfo(name = "Name") var realname: String,
    var firstPinyinLetter: String,
    var departName: String,
    var post: String,
    var sortPingying: String,
    @ColumnInfo(name = "departmentId") var departId: String,
    var isDelete: Int,
    var idType: Int = 0,
    var sort: Int = 0,
    @PrimaryKey(autoGenerate = true) var _id: Long = 0
) : Parcelable {
    @Ignore
    @IgnoredOnParcel
    var isSelect: Boolean = false

    /**
     * Follows the same rules as isSelect: it lives only on this object in memory.
     */
    @Ignore
    @IgnoredOnParcel
    var isSelected: Boolean = false
}
