/*
 * Holds one planned contract receipt as strings, parcelable for passing between Android
 * components, plus a sort key taken from the plan date.
 */
package com.ixbebex.crm.entity

import android.os.Parcelable

import com.ixbebex.commonlibrary.util.DateUtils
import kotlinx.android.parcel.Parcelize

/**
 * sortFlag is computed once from the constructor's planDate; later planDate changes, or
 * copy(planDate = ...), keep the old sortFlag.
 */
@Parcelize
data class ContractReceiptPlan(var id: String = "",
                               var price: String = "",
                               var status: String = "",
                               var type: String = "",
                               var planDate: String = "",
                               var code: String = "",
                               var remark: String = "",
                               var canEdit: Boolean = true,
                               val sortFlag: Long = DateUtils.getYMDStrToCalendar(planDate).timeInMillis) : Parcelable
