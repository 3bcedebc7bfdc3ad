package com.ixbebex.crm.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A department of the organisation breadcrumb; invalid is 1 while the department is disabled.
 */
@Parcelize
data class DepartmentInfo(
    val id: String,
    var departmentName: String,
    var weight: Int,
    var leader: String,
    var leaderName: String,
    var invalid: Int
) : Parcelable
