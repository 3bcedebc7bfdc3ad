/*
 * Parcelable record holding a required id plus nullable name, code and avatar.
 */
package com.ixbebex.crm.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UpcomingDetailBean(
    val id: String,
    val name: String?,
    val code: String?,
    val avatar: String?
) : Parcelable
