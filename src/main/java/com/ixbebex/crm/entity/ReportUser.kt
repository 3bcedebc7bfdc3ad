/*
 * Describes a user attached to a report; @Parcelize generates the Parcelable code, so instances
 * can be put into Android Bundles and Intents.
 */
package com.ixbebex.crm.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ReportUser(
        val userId: String,
        val realname: String,
        val avatar: String,
        val departName: String,
        val post: String
) : Parcelable
