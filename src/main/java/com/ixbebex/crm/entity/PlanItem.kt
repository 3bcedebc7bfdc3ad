/*
 * Parcels an open repayment plan by hand as four strings, written and read in constructor order,
 * with the Creator published as CREATOR. The amount typed on the receipt form travels together
 * with the plan.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * An open repayment plan of a contract (ReplayOrderReplayPlane.planList). inputPrice is the amount
 * typed on the receipt form; null means the whole availablePrice.
 */
data class PlanItem(
    val id: String,
    val code: String,
    val availablePrice: String,
    var inputPrice: String?
) : Parcelable {

    /**
     * Write order must match the read order in Creator.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(code)
        parcel.writeString(availablePrice)
        parcel.writeString(inputPrice)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<PlanItem> {
        override fun createFromParcel(parcel: Parcel): PlanItem {
            // Only inputPrice keeps a null: writeString writes it and readString returns null
            // again, so "whole availablePrice" survives the trip. The other three fields fall back
            // to "".
            return PlanItem(
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PlanItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlanItem> = Creator()
    }
}
