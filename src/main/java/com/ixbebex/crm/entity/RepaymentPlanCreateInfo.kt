/*
 * Holds a contract id and its repayment plans, and makes both Parcelable so they can pass between
 * Android components. Writing puts the contract id, then the plan count, then each Plan's fields
 * in turn. The Parcel constructor reads that same sequence back and hands each entry to
 * Plan.CREATOR. A Parcel carries no field names, so reads and writes must keep the exact same
 * order.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

data class RepaymentPlanCreateInfo(
        var contractId: Int = 0,
        var planList: List<Plan> = emptyList()
) : Parcelable {

    data class Plan(
            var id: Int? = 0,
            var price: String = "",
            var type: String = "",
            var planDate: String = "",
            var status: String = "",
            var remark: String = ""
    ) : Parcelable {
        /**
         * This mirrors writeToParcel. A flag of 0 gives a null id and reads no further int. Any
         * other flag reads the id next, so an id of 5 arrives as 1 then 5.
         */
        constructor(source: Parcel) : this(
                source.readInt().let { if (it == 0) null else source.readInt() },
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                // presence flag for the nullable id, followed by the value only when present
                writeInt(if (id != null) 1 else 0)
                id?.let {
                    writeInt(it)
                }
                writeString(price)
                writeString(type)
                writeString(planDate)
                writeString(status)
                writeString(remark)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Plan> = object : Parcelable.Creator<Plan> {
                override fun createFromParcel(source: Parcel): Plan = Plan(source)
                override fun newArray(size: Int): Array<Plan?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads the contract id first, then the plan count n, then exactly n Plan records laid out
     * inline. A count of 0 gives an empty list.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            mutableListOf<Plan>().apply {
                source.readInt().let {
                    for (i in 0 until it) {
                        add(Plan.CREATOR.createFromParcel(source))
                    }
                }
            }
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(contractId)
        // The size goes before the plans so the reading constructor knows how many records to
        // read.
        dest.writeInt(planList.size)
        planList.forEach {
            it.writeToParcel(dest, 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RepaymentPlanCreateInfo> = object : Parcelable.Creator<RepaymentPlanCreateInfo> {
            override fun createFromParcel(source: Parcel): RepaymentPlanCreateInfo = RepaymentPlanCreateInfo(source)
            override fun newArray(size: Int): Array<RepaymentPlanCreateInfo?> = arrayOfNulls(size)
        }
    }
}
