package com.ixbebex.crm.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A receipt row of the contract form: whether it may be deleted, the receipt, and whether it may
 * be opened for editing.
 */
@Parcelize
data class ReceiptFormList(
    var isDelete: Boolean = true,
    var receiptForm: ReceiptForm,
    var isEnable: Boolean = false
) : Parcelable
