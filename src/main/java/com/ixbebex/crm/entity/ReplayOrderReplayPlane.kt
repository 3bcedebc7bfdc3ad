/*
 * Holds an available price and its plan items as a Parcelable. The writer puts the price, then the
 * item count, then each PlanItem record. CREATOR reads them back in that order.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

data class ReplayOrderReplayPlane(val availablePrice:String,
                                  val planList:List<PlanItem>):Parcelable{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(availablePrice)
        // No per-item null flag is written because the list holds only non-null items; the reader
        // relies on the count alone.
        parcel.writeInt(planList.size)
        planList.forEach {
            it.writeToParcel(parcel,0)
        }
    }
    companion object CREATOR:Parcelable.Creator<ReplayOrderReplayPlane>{
        override fun createFromParcel(parcel: Parcel): ReplayOrderReplayPlane {

            // The constructor needs a non-null String, so a null read here throws.
            val availablePrice = parcel.readString()!!

            val planLength = parcel.readInt()
            val listPlane : ArrayList<PlanItem> = ArrayList(planLength)
            var index = planLength
            // A count of 3 runs the loop three times, and each pass has PlanItem.CREATOR read the
            // next item from the parcel.
            while (index!=0){
                listPlane.add(PlanItem.CREATOR.createFromParcel(parcel))
                index--
            }
            return ReplayOrderReplayPlane(availablePrice,listPlane)
        }

        override fun newArray(size: Int): Array<ReplayOrderReplayPlane?> {
            return arrayOfNulls(size)
        }
    }
    override fun describeContents(): Int {
        return 0
    }
}
