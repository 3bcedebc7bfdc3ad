/*
 * Holds one flat record of string fields plus an annexList, and is Parcelable so it can be put
 * into an Intent or Bundle.
 */
package com.ixbebex.crm.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The parcelize plugin writes the parcel code from the constructor properties, so annexList's
 * element type must be one the plugin can write.
 */
@Parcelize
data class RepayPlanVOS(
    val id: String,
    val customerId: String,
    val customerName: String,
    val contractId: String,
    val contractName: String,
    val contractCode: String,
    val code: String,
    val price: String,
    val repayPrice: String,
    val badDebtPrice: String,
    val availablePrice: String,
    val type: String,
    val planDate: String,
    val repayDate: String,
    val status: String,
    val leaderId: String,
    val leaderName: String,
    val remark: String,
    val createUser: String,
    val createBy: String,
    val updateTime: String,
    val createTime: String,
    val annexList: List<AnnexList>
) : Parcelable
