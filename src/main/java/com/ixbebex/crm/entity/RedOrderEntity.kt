/*
 * Holds one order record (customer, contract, price, code and a list of ReceiptPlans) and moves it
 * through an Android Parcel. writeToParcel emits five strings, then the plan count, then each
 * plan, then two more strings. The Parcel constructor reads them back in that same order, using
 * readReceiptPlans for the middle block. Both sides must change together, because Parcel fields
 * carry no names and a shift in order misreads every later value.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

data class RedOrderEntity(
        val id: String,
        val customerId: String,
        val customerName: String,
        val contractId: String,
        val contractName: String,
        val mutableList: MutableList<ReceiptPlans>,
        val price: String,
        val repayOrderCode: String
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel wrote them. Each readString()!! throws
     * NullPointerException if the parcel holds null at that position.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            readReceiptPlans(parcel),
            parcel.readString()!!,
            parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(customerId)
        parcel.writeString(customerName)
        parcel.writeString(contractId)
        parcel.writeString(contractName)
        // Item count first, then each plan written inline
        parcel.writeInt(mutableList.size)
        for (plans in mutableList) {
            // No marker separates the plans. Reading works only if ReceiptPlans.CREATOR consumes
            // exactly what this call writes.
            plans.writeToParcel(parcel, 0)
        }
        parcel.writeString(price)
        parcel.writeString(repayOrderCode)
    }

    override fun describeContents(): Int {
        // 0 means no special contents, such as file descriptors, are flagged.
        return 0
    }

    /**
     * Naming the companion CREATOR exposes a static CREATOR field, which is where Android's
     * Parcelable lookup expects the creator.
     */
    companion object CREATOR : Parcelable.Creator<RedOrderEntity> {
        override fun createFromParcel(parcel: Parcel): RedOrderEntity {
            return RedOrderEntity(parcel)
        }

        override fun newArray(size: Int): Array<RedOrderEntity?> {
            // The returned array is filled with nulls, sized as requested.
            return arrayOfNulls(size)
        }

        private fun readReceiptPlans(parcel: Parcel): MutableList<ReceiptPlans> {
            // The count is the int written just before the plans. For example, 2 reads two plans,
            // and 0 returns an empty list. A negative count makes the ArrayList constructor throw
            // IllegalArgumentException.
            var count = parcel.readInt()
            val list = ArrayList<ReceiptPlans>(count)
            while (count != 0) {
                list.add(ReceiptPlans.CREATOR.createFromParcel(parcel))
                count--
            }
            return list
        }
    }

}
