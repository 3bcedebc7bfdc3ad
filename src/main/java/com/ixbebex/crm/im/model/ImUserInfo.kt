package com.ixbebex.crm.im.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An IM user's profile (legacy user API, table im_users of ImUserDao); gId is the group the row
 * was loaded for.
 */
@Entity(tableName = "im_users")
data class ImUserInfo(
    @PrimaryKey @ColumnInfo(name = "userId") var id: String,
    var name: String?,
    var nameSpelling: String?,
    var portraitUri: String?,
    var alias: String?,
    var gender: String?,
    var stAccount: String?,
    var bigPortraitUri: String?,
    var homepage: String?,
    var signature: String?,
    var userRole: Int,
    var gId: String?
)
