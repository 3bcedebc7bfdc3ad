/*
 * Holds the follow-up form fields as thirteen non-null Strings and makes them Parcelable.
 * writeToParcel writes every field in constructor order. createFromParcel reads thirteen strings
 * back by position into the same constructor slots. Adding, removing or reordering a field
 * therefore needs the matching change in both methods.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 跟进页传递的对象
 */
data class TrendsCreateInfo(
    var targetId: String = "",
    var customerId: String = "",
    var contactsId: String = "",
    var contactsName: String = "",
    var saleChanceId: String = "",
    var saleChanceName: String = "",
    var contractId: String = "",
    var contractName: String = "",
    var followUpBusinessType: String = "",
    var followUpBusinessName: String = "",
    var followUpTime: String = "",
    var followUpType: String = "",
    var content: String = "",
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrendsCreateInfo> = Creator()
    }

    class Creator : Parcelable.Creator<TrendsCreateInfo> {
        /**
         * The !! on each read throws if a null string arrives; writeToParcel only writes non-null
         * fields, so parcels it produced read back whole.
         */
        override fun createFromParcel(parcel: Parcel): TrendsCreateInfo {
            return TrendsCreateInfo(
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
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<TrendsCreateInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * 0 means no field carries a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here is the parcel layout: targetId first, content last.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.targetId)
        parcel.writeString(this.customerId)
        parcel.writeString(this.contactsId)
        parcel.writeString(this.contactsName)
        parcel.writeString(this.saleChanceId)
        parcel.writeString(this.saleChanceName)
        parcel.writeString(this.contractId)
        parcel.writeString(this.contractName)
        parcel.writeString(this.followUpBusinessType)
        parcel.writeString(this.followUpBusinessName)
        parcel.writeString(this.followUpTime)
        parcel.writeString(this.followUpType)
        parcel.writeString(this.content)
    }
}
