/*
 * Holds one receivable order's detail as mostly string fields plus lists of receipt plans and
 * files, and lets Android pass it between components as a Parcelable. writeToParcel flattens the
 * fields in a fixed order, writing each list as a count followed by its elements.
 * Creator.createFromParcel reads them back in exactly that order, so the two must change together.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

data class ReceivableOrderDetailEntity(
    val id: String,
    val code: String,
    val verifyReceiptCode: String,
    val price: String,
    val type: String,
    val repayDate: String,
    val capitalAccountId: String,
    val capitalAccountName: String?,
    val customerId: String,
    val customerName: String,
    val contractId: String,
    val contractName: String,
    val leaderId: String,
    val leaderName: String,
    val repayType: String,
    val remark: String,
    val createUser: String,
    val createBy: String,
    val updateTime: String,
    val createTime: String,
    val status: String,
    val statusStr: String,
    val pricePass: String,
    val receiptPlans: List<ReceiptPlans>,
    val files: List<Files>,
    val availablePrice: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReceivableOrderDetailEntity> = Creator()
    }

    class Creator : Parcelable.Creator<ReceivableOrderDetailEntity> {
        /**
         * Arguments are read positionally in the sequence writeToParcel writes them. Only
         * capitalAccountName may come back null; a null for any other field makes its !! throw
         * NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel) = ReceivableOrderDetailEntity(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            MutableList(parcel.readInt()) {
                // MutableList runs this block once per counted element, so a count of 2 reads two
                // consecutive ReceiptPlans records before the Files count is read.
                ReceiptPlans.CREATOR.createFromParcel(parcel)
            },
            MutableList(parcel.readInt()) {
                Files.CREATOR.createFromParcel(parcel)
            },
            parcel.readString()!!
        )

        /**
         * Returns a null-filled array of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<ReceivableOrderDetailEntity?> = arrayOfNulls(size)

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(id)
        writeString(code)
        writeString(verifyReceiptCode)
        writeString(price)
        writeString(type)
        writeString(repayDate)
        writeString(capitalAccountId)
        writeString(capitalAccountName)
        writeString(customerId)
        writeString(customerName)
        writeString(contractId)
        writeString(contractName)
        writeString(leaderId)
        writeString(leaderName)
        writeString(repayType)
        writeString(remark)
        writeString(createUser)
        writeString(createBy)
        writeString(updateTime)
        writeString(createTime)
        writeString(status)
        writeString(statusStr)
        writeString(pricePass)
        // The size tells the reader how many nested records to consume. The nested writes receive
        // 0 rather than the incoming flags.
        writeInt(receiptPlans.size)
        receiptPlans.forEach { it.writeToParcel(parcel, 0) }
        writeInt(files.size)
        files.forEach { it.writeToParcel(parcel, 0) }
        writeString(availablePrice)
    }

    /**
     * Zero signals no special contents such as file descriptors.
     */
    override fun describeContents(): Int = 0

}
