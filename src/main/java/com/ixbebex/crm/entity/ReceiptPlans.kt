/*
 * Holds one repayment plan row as six strings and lets Android pass it between components through
 * a Parcel. writeToParcel writes the fields in a fixed order, and Creator.createFromParcel reads
 * them back in that same order. The two lists must therefore change together.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * repayPlanCode:string;
 * leaderName:string;
 * repayPlanId:string;
 * repayPrice:string;
 * price:string;
 * leaderId:string;
 */
data class ReceiptPlans(
    val repayPlanId:String,
    val repayPlanCode:String,
    val leaderId:String,
    val leaderName:String,
    val price:String,
    val repayPrice:String
):Parcelable{

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReceiptPlans> = Creator()
    }

    class Creator : Parcelable.Creator<ReceiptPlans> {
        /**
         * Each readString result is asserted non-null with !!, so a parcel holding a null string
         * makes this throw rather than build a plan.
         */
        override fun createFromParcel(parcel: Parcel): ReceiptPlans {
            return ReceiptPlans(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ReceiptPlans?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(repayPlanId)
        dest.writeString(repayPlanCode)
        dest.writeString(leaderId)
        dest.writeString(leaderName)
        dest.writeString(price)
        dest.writeString(repayPrice)
    }
    override fun describeContents(): Int {
        return 0
    }
}
