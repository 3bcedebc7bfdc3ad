package com.ixbebex.crm.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A colleague row of the user pickers (a copy of UserInfo with the picker's click state). A row
 * whose id is empty is a letter header.
 */
@Parcelize
data class UserInfoClick(
    val id: String,
    val pinyinLetter: String,
    val avatar: String,
    val realname: String,
    val firstPinyinLetter: String,
    val departName: String,
    val post: String,
    val sortPingying: String,
    val departId: String,
    var click: Boolean = false
) : Parcelable
