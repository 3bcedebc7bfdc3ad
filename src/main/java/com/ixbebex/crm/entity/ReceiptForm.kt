package com.ixbebex.crm.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A receipt entered with a contract (receiptForms); id and code are set only for receipts the
 * server already holds.
 */
@Parcelize
data class ReceiptForm(
    var repayTotalPrice: String,
    var repayDate: String,
    var capitalAccountId: String,
    var capitalAccountName: String,
    var repayType: String,
    val id: String? = null,
    val code: String? = null
) : Parcelable
