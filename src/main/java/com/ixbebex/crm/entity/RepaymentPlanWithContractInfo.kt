/*
 * Carries a contract's price totals and its repayment plan entries so they can be passed between
 * Android components as a Parcelable. writeToParcel writes the outer fields in declaration order
 * and hands each entry to Plan.writeToParcel. CREATOR reads them back in exactly the same order
 * and hands each entry to Plan.createFromParcel. Nullable non-String values travel as an int flag
 * (1 present, 0 null) followed by the value, while Strings rely on Parcel's own null handling. Any
 * field that is added or moved must change in both the writer and the reader.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Every field is mutable and has a default, so an instance can be built empty and filled in later.
 * planCount is stored on its own, and nothing here keeps it equal to planList.size.
 */
data class RepaymentPlanWithContractInfo(
        var contractAvailabelPrice: String? = "",
        var planList: List<Plan>? = listOf(),
        var contractPrice: String? = "",
        var planCount: Int? = 0,
        var repayPrice: String? = "",
        var badDebtPrice: String? = "",
        var unRepayPrice: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contractAvailabelPrice)
        // The property is copied into a local so the smart cast to non-null holds while a var is
        // read.
        val planList = planList
        if (planList != null) {
            // With two plans the layout is 1, 2, then 1 and that plan's fields for each entry. A
            // null list writes only 0.
            parcel.writeInt(1)
            parcel.writeInt(planList.size)
            // every element is preceded by its own null flag
            for (plan in planList) {
                if (plan != null) {
                    parcel.writeInt(1)
                    plan.writeToParcel(parcel, 0)
                } else {
                    parcel.writeInt(0)
                }
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(contractPrice)
        val planCount = planCount
        // This uses the same flag convention as planList: a planCount of 5 is written as 1 then 5,
        // and a null as a lone 0.
        if (planCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(planCount)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(repayPrice)
        parcel.writeString(badDebtPrice)
        parcel.writeString(unRepayPrice)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RepaymentPlanWithContractInfo> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): RepaymentPlanWithContractInfo {
                val contractAvailabelPrice = parcel.readString()
                val planList: ArrayList<Plan?>?
                if (parcel.readInt() != 0) {
                    // size counts down to zero, so each pass reads one element flag and, when the
                    // flag is non-zero, one full Plan record.
                    var size = parcel.readInt()
                    planList = ArrayList(size)
                    while (size != 0) {
                        planList.add(if (parcel.readInt() != 0) Plan.createFromParcel(parcel) else null)
                        size--
                    }
                } else {
                    planList = null
                }
                val contractPrice = parcel.readString()
                // This must sit between contractPrice and repayPrice to mirror the write order, or
                // every later read would shift.
                val planCount = if (parcel.readInt() != 0) parcel.readInt() else null
                val repayPrice = parcel.readString()
                val badDebtPrice = parcel.readString()
                val unRepayPrice = parcel.readString()
                return RepaymentPlanWithContractInfo(contractAvailabelPrice, planList as List<Plan>?, contractPrice,
                        planCount, repayPrice, badDebtPrice, unRepayPrice)
            }

            override fun newArray(size: Int): Array<RepaymentPlanWithContractInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * In each repayment plan entry, only id carries a presence flag; the eleven String fields are
     * written one after another.
     */
    data class Plan(
            var id: Int?=0,
            var price: String?="",
            var status: String? = "",
            var type: String? = "",
            var planDate: String? = "",
            var remark: String? = "",
            var repayPrice: String? = "",
            var badDebtPrice: String? = "",
            var leaderId: String?="",
            var leaderName: String? = "",
            var code : String?="",
            var repayDate : String?=""
    ) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            val id = id
            if (id != null) {
                parcel.writeInt(1)
                parcel.writeInt(id)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(price)
            parcel.writeString(status)
            parcel.writeString(type)
            parcel.writeString(planDate)
            parcel.writeString(remark)
            parcel.writeString(repayPrice)
            parcel.writeString(badDebtPrice)
            parcel.writeString(leaderId)
            parcel.writeString(leaderName)
            parcel.writeString(code)
            parcel.writeString(repayDate)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Plan> {
            override fun createFromParcel(parcel: Parcel): Plan {
                // The constructor arguments are positional, so the reads must follow the write
                // order exactly: the id flag and value, then price through repayDate.
                return Plan(
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString())
            }

            override fun newArray(size: Int): Array<Plan?> {
                return arrayOfNulls(size)
            }
        }
    }
}
