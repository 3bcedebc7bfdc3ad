/*
 * Carries one contract record, with its money totals, people, dates, five child lists and an
 * optional backlog list, as a Parcelable so it can pass between Android components. writeToParcel
 * emits each value in declaration order, and the parcel constructor reads them back in exactly
 * that order, so the two sequences form one wire format. Strings go as single strings, the
 * selected flag as an int, each list as a count followed by its items, and the nullable backlog
 * list behind an extra presence int. Adding, removing or reordering a property means changing both
 * methods in step.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

/**
 * Every scalar is held as a String, including amounts, rates and dates, so any arithmetic or date
 * handling needs parsing first. Only remark, followUpTime and backlogVOS may be null.
 */
data class Contract(
    val margin: String,
    val marginRate: String,
    val cashMargin: String,
    val cashMarginRate: String,
    val vefiryPrice: String,
    val unVefiryPrice: String,
    val badDebtPrice: String,
    val vefiryPriceRate: String,
    val invoicePrice: String,
    val unInvoicePrice: String,
    val availablePrice: String,
    val chanceName: String,
    val contactsName: String,
    val parkTakeName: String,
    val id: String,
    val code: String,
    val name: String,
    var remark: String?,
    val customerId: String,
    val customerName: String,
    val contactsId: String,
    val saleChanceId: String,
    val signUserId: String,
    val signName: String,
    val signDate: String,
    val expireDate: String,
    val status: String,
    val leaderId: String,
    val leaderName: String,
    val leaderDepartId: String,
    val leaderDepartName: String,
    val goodsName: String,
    val type: String,
    val payType: String,
    val deliveryStatus: String,
    val expressCompany: String,
    val expressNo: String,
    val price: String,
    val goodsPrice: String,
    val cost: String,
    val discountPrice: String,
    val otherFee: String,
    val discountRate: String,
    val leaderChangeTime: String,
    val archive: String,
    val deleted: String,
    val tenantId: String,
    val updateUser: String,
    val updateBy: String,
    val createUser: String,
    val createBy: String,
    val updateTime: String,
    val followUpTime: String?,
    val createTime: String,
    var selected: Boolean = false,
    val annexList: List<AnnexList>,
    val contractGoodsVOs: List<ContractGoodsVOs>,
    val repayPlanVOS: List<RepayPlanVOS>,
    val receiptSimpleVOS: List<ReceiptSimpleVOS>,
    val partakeVOS: List<PartakeVOS>,
    val backlogVOS: List<UpcomingBean>?
) : Parcelable {
    // Reads fields by position. Each readString()!! throws a NullPointerException if its slot held
    // null, so only remark and followUpTime, read without !!, accept a null written by
    // writeToParcel.
    constructor(parcel: Parcel) : this(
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
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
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
        parcel.readString(),
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt().let { size ->
            ArrayList<AnnexList>(size).apply {
                // Each list is rebuilt by reading its count first and then calling the element
                // creator that many times. A count of 0 yields an empty list, not null.
                repeat(size) { add(AnnexList.CREATOR.createFromParcel(parcel)) }
            }
        },
        parcel.readInt().let { size ->
            ArrayList<ContractGoodsVOs>(size).apply {
                repeat(size) { add(ContractGoodsVOs.CREATOR.createFromParcel(parcel)) }
            }
        },
        parcel.readInt().let { size ->
            ArrayList<RepayPlanVOS>(size).apply {
                // This list gets its creator from parcelizeCreator rather than a CREATOR field. It
                // must still consume exactly the items writeToParcel wrote for repayPlanVOS.
                repeat(size) { add(parcelizeCreator<RepayPlanVOS>().createFromParcel(parcel)) }
            }
        },
        parcel.readInt().let { size ->
            ArrayList<ReceiptSimpleVOS>(size).apply {
                repeat(size) { add(ReceiptSimpleVOS.CREATOR.createFromParcel(parcel)) }
            }
        },
        parcel.readInt().let { size ->
            ArrayList<PartakeVOS>(size).apply {
                repeat(size) { add(PartakeVOS.CREATOR.createFromParcel(parcel)) }
            }
        },
        // presence flag for the nullable backlog list
        if (parcel.readInt() != 0) {
            // The size int is only present when the flag was 1, so reading it unconditionally
            // would shift every later read.
            parcel.readInt().let { size ->
                ArrayList<UpcomingBean>(size).apply {
                    repeat(size) { add(UpcomingBean.CREATOR.createFromParcel(parcel)) }
                }
            }
        }else{
            null
        }
    ) {
    }

    // Hands Contract instances to the Parcelable framework; createFromParcel delegates to the
    // parcel constructor above.
    class Creator : Parcelable.Creator<Contract> {
        override fun createFromParcel(parcel: Parcel): Contract {
            return Contract(parcel)
        }

        /**
         * Returns a typed array of the requested length, filled with nulls, for the framework to
         * populate.
         */
        override fun newArray(size: Int): Array<Contract?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Contract> = Creator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(margin)
        parcel.writeString(marginRate)
        parcel.writeString(cashMargin)
        parcel.writeString(cashMarginRate)
        parcel.writeString(vefiryPrice)
        parcel.writeString(unVefiryPrice)
        parcel.writeString(badDebtPrice)
        parcel.writeString(vefiryPriceRate)
        parcel.writeString(invoicePrice)
        parcel.writeString(unInvoicePrice)
        parcel.writeString(availablePrice)
        parcel.writeString(chanceName)
        parcel.writeString(contactsName)
        parcel.writeString(parkTakeName)
        parcel.writeString(id)
        parcel.writeString(code)
        parcel.writeString(name)
        // remark may be null here. writeString stores the null, and the constructor reads it back
        // without !!, so the null survives the round trip.
        parcel.writeString(remark)
        parcel.writeString(customerId)
        parcel.writeString(customerName)
        parcel.writeString(contactsId)
        parcel.writeString(saleChanceId)
        parcel.writeString(signUserId)
        parcel.writeString(signName)
        parcel.writeString(signDate)
        parcel.writeString(expireDate)
        parcel.writeString(status)
        parcel.writeString(leaderId)
        parcel.writeString(leaderName)
        parcel.writeString(leaderDepartId)
        parcel.writeString(leaderDepartName)
        parcel.writeString(goodsName)
        parcel.writeString(type)
        parcel.writeString(payType)
        parcel.writeString(deliveryStatus)
        parcel.writeString(expressCompany)
        parcel.writeString(expressNo)
        parcel.writeString(price)
        parcel.writeString(goodsPrice)
        parcel.writeString(cost)
        parcel.writeString(discountPrice)
        parcel.writeString(otherFee)
        parcel.writeString(discountRate)
        parcel.writeString(leaderChangeTime)
        parcel.writeString(archive)
        parcel.writeString(deleted)
        parcel.writeString(tenantId)
        parcel.writeString(updateUser)
        parcel.writeString(updateBy)
        parcel.writeString(createUser)
        parcel.writeString(createBy)
        parcel.writeString(updateTime)
        parcel.writeString(followUpTime)
        parcel.writeString(createTime)
        // Encodes the Boolean as 1 or 0; the constructor treats any non-zero int as true.
        parcel.writeInt(if (selected) 1 else 0)
        // Writes the count before the items so the reader knows how many element records follow.
        // For two attachments the stream holds 2, then two item records. Items are written with
        // flags 0 whatever flags this method received.
        parcel.writeInt(annexList.size)
        for (item in annexList) {
            item.writeToParcel(parcel, 0)
        }
        parcel.writeInt(contractGoodsVOs.size)
        for (item in contractGoodsVOs) {
            item.writeToParcel(parcel, 0)
        }
        parcel.writeInt(repayPlanVOS.size)
        for (item in repayPlanVOS) {
            item.writeToParcel(parcel, 0)
        }
        parcel.writeInt(receiptSimpleVOS.size)
        for (item in receiptSimpleVOS) {
            item.writeToParcel(parcel, 0)
        }
        parcel.writeInt(partakeVOS.size)
        for (item in partakeVOS) {
            item.writeToParcel(parcel, 0)
        }
        // A null list writes the single int 0, while an empty list writes 1 and then 0, so the
        // reader can tell null from empty.
        if (backlogVOS != null){
            parcel.writeInt(1)
            parcel.writeInt(backlogVOS.size)
            for (item in backlogVOS) {
                item.writeToParcel(parcel, 0)
            }
        }else{
            // Nothing else follows for a null backlog, which matches the reader's null branch.
            parcel.writeInt(0)
        }
    }

    // Reports no special contents, such as file descriptors, for this parcel.
    override fun describeContents(): Int {
        return 0
    }
}
