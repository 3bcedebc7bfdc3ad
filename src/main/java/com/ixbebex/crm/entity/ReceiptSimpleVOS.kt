/*
 * Carries one receipt summary as nine strings and implements Parcelable so Android can move it
 * through a Parcel. writeToParcel writes the fields from type through repayDate. createFromParcel
 * hands nine reads positionally to the constructor, so the write order must keep matching the
 * constructor's parameter order.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * leaderName:string;
 * repayDate:string;
 * leaderId:string;
 * id:string;
 * capitalAccountId:string;
 * code:string;
 * type:string;
 * capitalAccountName:string;
 * price:string;
 */
data class ReceiptSimpleVOS(
    val type:String,
    val id:String,
    val code:String,
    val price:String,
    val capitalAccountId:String,
    val capitalAccountName:String,
    val leaderId:String,
    val leaderName:String,
    val repayDate:String
):Parcelable{

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReceiptSimpleVOS> = Creator()
    }

    class Creator : Parcelable.Creator<ReceiptSimpleVOS> {
        /**
         * Reads are positional: the first string becomes type and the ninth becomes repayDate. Any
         * null read throws at its !! assertion.
         */
        override fun createFromParcel(parcel: Parcel): ReceiptSimpleVOS {
            return ReceiptSimpleVOS(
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

        override fun newArray(size: Int): Array<ReceiptSimpleVOS?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * This sequence is the parcel layout, so reordering it without reordering the constructor
     * silently swaps values on read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(id)
        dest.writeString(code)
        dest.writeString(price)
        dest.writeString(capitalAccountId)
        dest.writeString(capitalAccountName)
        dest.writeString(leaderId)
        dest.writeString(leaderName)
        dest.writeString(repayDate)
    }

    override fun describeContents(): Int {
        return 0
    }
}
