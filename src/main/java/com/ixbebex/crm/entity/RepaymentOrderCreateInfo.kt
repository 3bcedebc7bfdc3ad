/*
 * Carries the data for creating a repayment order (contract, amount, covered plan entries, date,
 * account, method, remark, attached files) and passes it between Android components as a
 * Parcelable. writeToParcel writes the fields in a fixed sequence, putting each list's size before
 * its items. The CREATOR reads them back in that same sequence and hands list items to the nested
 * ReceiptPlan and File creators. Any added or reordered field must be changed in both places, or
 * later reads pick up the wrong values.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

data class RepaymentOrderCreateInfo(
    var verifyReceiptId: Int = 0,
    var type: String = "",
    // 合同id
    var contractId: Int = 0,
    // 收款金额
    var repayTotalPrice: String = "",
    // 所在计划回款信息
    var receiptPlans: List<ReceiptPlan> = emptyList(),
    // 收款日期
    var repayDate: String = "",
    // 回款走账id
    var capitalAccountId: Int = 0,
    // 收款方式
    var repayType: String = "",
    // 备注
    var remark: String = "",
    // 凭证信息
    var files: List<File> = emptyList(),
) : Parcelable {

    /**
     * Each list is written as its size and then its items inline, so an empty list writes just 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(verifyReceiptId)
            writeString(type)
            writeInt(contractId)
            writeString(repayTotalPrice)
            writeInt(receiptPlans.size)
            receiptPlans.forEach {
                // Items go straight into the same parcel with no class name, so the reader must
                // call the matching creator itself.
                it.writeToParcel(parcel, 0)
            }
            writeString(repayDate)
            writeInt(capitalAccountId)
            writeString(repayType)
            writeString(remark)
            writeInt(files.size)
            files.forEach {
                it.writeToParcel(parcel, 0)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RepaymentOrderCreateInfo> {
        override fun createFromParcel(parcel: Parcel): RepaymentOrderCreateInfo {
            return with(parcel) {
                // Constructor arguments are positional, so each read must match the write at the
                // same position.
                RepaymentOrderCreateInfo(
                    readInt(),
                    readString()!!,
                    readInt(),
                    readString()!!,
                    MutableList(readInt()) { ReceiptPlan.createFromParcel(parcel) },
                    readString()!!,
                    readInt(),
                    readString()!!,
                    readString()!!,
                    MutableList(readInt()) {
                        File.createFromParcel(parcel)
                    }
                )
            }
        }

        override fun newArray(size: Int): Array<RepaymentOrderCreateInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * One planned repayment entry that this receipt covers.
     */
    data class ReceiptPlan(
        //合同计划回款code
        var repayPlanCode: String = "",
        //计划回款金额
        var repayPrice: String = ""
    ) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(parcel) {
                writeString(repayPlanCode)
                writeString(repayPrice)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ReceiptPlan> {
            override fun createFromParcel(parcel: Parcel): ReceiptPlan {
                // The code is read before the price, matching writeToParcel.
                return ReceiptPlan(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<ReceiptPlan?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class File(
        var fileName: String = "",
        var size: Int = 0,
        var url: String = ""
    ) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(parcel) {
                writeString(fileName)
                writeInt(size)
                writeString(url)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<File> {
            override fun createFromParcel(parcel: Parcel): File {
                // The name, size and url are read in write order; swapping them would read the int
                // from the wrong place.
                return File(parcel.readString()!!, parcel.readInt(), parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<File?> {
                return arrayOfNulls(size)
            }
        }
    }
}
