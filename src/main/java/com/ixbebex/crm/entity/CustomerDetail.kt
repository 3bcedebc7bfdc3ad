/*
 * Carries one CRM customer record between Android components by flattening it into a Parcel and
 * rebuilding it from one. The secondary constructor reads values in exactly the order that
 * writeToParcel writes them, so the two must change together. Nested objects delegate to their own
 * Parcelable code, and nullable parts are preceded by an int presence flag. The CREATOR companion
 * is what the platform uses to rebuild instances.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Only weworkCustomerVO, backlogVOS and phone may be null; every other field is non-null, and the
 * wire format depends on that split.
 */
data class CustomerDetail(
    val id: Int,
    val name: String,
    val code: String,
    val level: String,
    val levelId: Int,
    val parentId: Int,
    val wechatId: String,
    val leaderId: String,
    val leaderName: String,
    val sourceId: String,
    val source: String,
    val tradeId: Int,
    val trade: String,
    val nation: String,
    val province: String,
    val city: String,
    val area: String,
    val address: String,
    val remark: String,
    val opened: Int,
    val tradeCount: Int,
    val followUpTime: String,
    val transCount: Int,
    val backTime: String,
    val backReason: String,
    val leaderDepartName: String,
    val createDepartName: String,
    val createUser: String,
    val updateUser: String,
    val updateTime: String,
    val createTime: String,
    val estimateBackTime: String,
    val keepDays: Int,
    val receiveTime: String,
    val tradeTime: String,
    val phaseId: String,
    val phaseName: String,
    val lostReason: String,
    val sourceCode: String,
    val wechat: WeChat,
    val weworkCustomerVO: WeworkCustomer?,
    val gender: String,
    val type: String,
    val contactInfoList: List<ContactTypeData>,
    val tagList: List<TagInfo>,
    val backlogVOS: List<UpcomingBean>?,
    val phone: String? = ""
) : Parcelable {
    /**
     * Rebuilds the record positionally: there are no field tags, so one read that is missing or
     * out of order shifts every value after it. Each readString()!! throws if the parcel holds
     * null at that position.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        WeChat.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() != 0) WeworkCustomer.CREATOR.createFromParcel(parcel) else null,
        parcel.readString()!!,
        parcel.readString()!!,
        mutableListOf<ContactTypeData>().apply {
            // The count written by writeToParcel tells how many ContactTypeData records follow; a
            // count of 0 gives an empty list, never null.
            val n = parcel.readInt()
            for (i in 0 until n)
                add(ContactTypeData.CREATOR.createFromParcel(parcel))
        },
        mutableListOf<TagInfo>().apply {
            val n = parcel.readInt()
            for (i in 0 until n)
                add(TagInfo.CREATOR.createFromParcel(parcel))
        },
        if (parcel.readInt() != 0) mutableListOf<UpcomingBean>().apply {
            val n = parcel.readInt()
            for (i in 0 until n)
                add(UpcomingBean.CREATOR.createFromParcel(parcel))
        } else
            null,
        parcel.readString()
    )


    /**
     * Returns 0 because the record carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here is the read order the secondary constructor expects, field for field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(code)
        parcel.writeString(level)
        parcel.writeInt(levelId)
        parcel.writeInt(parentId)
        parcel.writeString(wechatId)
        parcel.writeString(leaderId)
        parcel.writeString(leaderName)
        parcel.writeString(sourceId)
        parcel.writeString(source)
        parcel.writeInt(tradeId)
        parcel.writeString(trade)
        parcel.writeString(nation)
        parcel.writeString(province)
        parcel.writeString(city)
        parcel.writeString(area)
        parcel.writeString(address)
        parcel.writeString(remark)
        parcel.writeInt(opened)
        parcel.writeInt(tradeCount)
        parcel.writeString(followUpTime)
        parcel.writeInt(transCount)
        parcel.writeString(backTime)
        parcel.writeString(backReason)
        parcel.writeString(leaderDepartName)
        parcel.writeString(createDepartName)
        parcel.writeString(createUser)
        parcel.writeString(updateUser)
        parcel.writeString(updateTime)
        parcel.writeString(createTime)
        parcel.writeString(estimateBackTime)
        parcel.writeInt(keepDays)
        parcel.writeString(receiveTime)
        parcel.writeString(tradeTime)
        parcel.writeString(phaseId)
        parcel.writeString(phaseName)
        parcel.writeString(lostReason)
        parcel.writeString(sourceCode)
        // The nested objects are written with flags 0, not with the caller's flags.
        wechat.writeToParcel(parcel, 0)
        // Writes 1 before the object, or 0 alone, so the reader knows whether a WeworkCustomer
        // record follows.
        if (weworkCustomerVO != null) {
            parcel.writeInt(1)
            weworkCustomerVO.writeToParcel(parcel, 0)
        } else
            parcel.writeInt(0)
        parcel.writeString(gender)
        parcel.writeString(type)
        // The size prefix lets the reader know where the list ends; an empty list writes just 0.
        parcel.writeInt(contactInfoList.size)
        contactInfoList.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeInt(tagList.size)
        tagList.forEach {
            it.writeToParcel(parcel, 0)
        }
        // Unlike the two lists above, this one is nullable, so it writes a presence flag before
        // its size.
        if (backlogVOS != null) {
            parcel.writeInt(1)
            parcel.writeInt(backlogVOS.size)
            backlogVOS.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else
            parcel.writeInt(0)
        // phone is the last value written and the last one read back.
        parcel.writeString(phone)
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
     * unmarshalling looks up.
     */
    companion object CREATOR : Parcelable.Creator<CustomerDetail> {
        override fun createFromParcel(parcel: Parcel): CustomerDetail {
            return CustomerDetail(parcel)
        }

        /**
         * Returns an array of the requested size whose slots are all null, for the platform to
         * fill.
         */
        override fun newArray(size: Int): Array<CustomerDetail?> {
            return arrayOfNulls(size)
        }
    }
}
