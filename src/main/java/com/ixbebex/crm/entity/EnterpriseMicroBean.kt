/*
 * One customer record that can be passed between Android components as a Parcelable; all
 * properties are read-only except check, which can be toggled.
 */
package com.ixbebex.crm.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize writes only primary-constructor properties, so any new field must go there.
 */
@Parcelize
data class EnterpriseMicroBean(
    val avatar: String,
    val chatTime: String,
    val corpName: String,
    val createTime: String,
    val customerId: String?,
    val externalId: String?,
    val gender: String,
    val id: Int,
    val name: String?,
    val realname: String,
    val remark: String?,
    val remarkDesc: String?,
    val remarkMobiles: String?,
    val tagList: List<String>,
    val type: String,
    val updateTime: String,
    val userId: String,
    val userWorkId: String?,
    val username: String,
    val workAvatar: String,
    val workName: String,

    var check: Boolean
):Parcelable
