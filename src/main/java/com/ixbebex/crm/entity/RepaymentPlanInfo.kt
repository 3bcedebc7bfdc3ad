/*
 * Carries four paging ints plus a list of repayment plan records across Android component
 * boundaries through a Parcel. The outer writeToParcel writes the four ints, then the record
 * count, then each Record's fields in sequence. The outer Creator reads them back in that same
 * order and uses the count to rebuild each Record with Record.CREATOR. Any field added to either
 * class must be written and read at the same position on both sides, or every later value is read
 * misaligned.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

data class RepaymentPlanInfo(
    var current: Int = 0,
    var pages: Int = 0,
    var size: Int = 0,
    var total: Int = 0,
    var records: List<Record> = listOf()
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(current)
        dest.writeInt(pages)
        dest.writeInt(size)
        dest.writeInt(total)
        // The count is written before the records because the reader has no other way to know
        // where the list ends.
        dest.writeInt(records.size)
        // Each record is written inline rather than as a typed Parcelable, so the reader must call
        // Record.CREATOR directly instead of readParcelable.
        records.forEach { it.writeToParcel(dest, 0) }
    }

    class Creator : Parcelable.Creator<RepaymentPlanInfo> {
        override fun createFromParcel(source: Parcel): RepaymentPlanInfo = RepaymentPlanInfo(
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt().let {
                // The list's capacity is preset to the count read just before. For example, a
                // count of 3 leads to three createFromParcel calls in the order the records were
                // written.
                val r = ArrayList<Record>(it)
                repeat(it) {
                    r.add(Record.CREATOR.createFromParcel(source))
                }
                r
            }
        )

        override fun newArray(size: Int): Array<RepaymentPlanInfo?> = arrayOfNulls(size)
    }

    data class Record(
        var id: Int = 0,
        var customerId: Int = 0,
        var customerName: String = "",
        var contractId: Int = 0,
        var contractName: String = "",
        var contractCode: String = "",
        var code: String = "",
        var price: String = "",
        var repayPrice: String = "",
        var badDebtPrice: String = "",
        var availablePrice: String = "",
        var type: String = "",
        var planDate: String = "",
        var repayDate: String = "",
        var status: String = "",
        var leaderId: String = "",
        var leaderName: String = "",
        var remark: String = "",
        var createUser: String = "",
        var createBy: String = "",
        var updateTime: String = "",
        var createTime: String = ""
    ) : Parcelable {

        override fun describeContents() = 0

        /**
         * The write order is two Ints, one String, one Int, then eighteen Strings, and Creator
         * below reads them in exactly this order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeInt(id)
            writeInt(customerId)
            writeString(customerName)

            writeInt(contractId)
            writeString(contractName)
            writeString(contractCode)

            writeString(code)
            writeString(price)
            writeString(repayPrice)

            writeString(badDebtPrice)
            writeString(availablePrice)
            writeString(type)

            writeString(planDate)
            writeString(repayDate)
            writeString(status)

            writeString(leaderId)
            writeString(leaderName)
            writeString(remark)

            writeString(createUser)
            writeString(createBy)
            writeString(updateTime)

            writeString(createTime)

        }

        class Creator : Parcelable.Creator<Record> {
            /**
             * Every readString is asserted non-null with !!, so a parcel holding null in any
             * string slot throws a NullPointerException here. writeToParcel never writes null,
             * because all these fields are non-null Strings.
             */
            override fun createFromParcel(source: Parcel): Record = Record(
                source.readInt(),
                source.readInt(),
                source.readString()!!,
                source.readInt(),
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!
            )

            override fun newArray(size: Int): Array<Record?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Record> = Creator()
        }
    }

    companion object {
        /**
         * This is the same static CREATOR lookup, but for the outer class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<RepaymentPlanInfo> = Creator()
    }
}
