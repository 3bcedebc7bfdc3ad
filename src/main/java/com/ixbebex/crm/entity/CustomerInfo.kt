/*
 * Holds one customer record with contact, ownership, trade, timing, WeChat-binding and tag data,
 * and makes it Parcelable by hand so it can travel between Android components. writeToParcel lays
 * the fields out one after another with no names or markers, and CREATOR.createFromParcel reads
 * them back in exactly the same order before passing them to the constructor. Nested TagInfo and
 * UpcomingBean items are written by their own writeToParcel and read back through their own
 * CREATORs. Any field added, removed or reordered must change the constructor, both parcel methods
 * and the constructor call together, or every later value is read from the wrong position.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Of all the parameters, only check has a default, but the parameters after it have none, so a
 * positional call must still pass it and only named arguments can leave it out. Because this is a
 * data class, equals and hashCode include the mutable check and selected flags, so toggling either
 * one changes equality for a stored instance.
 */
data class CustomerInfo(
    val id: Int,
    val name: String?,
    val code: String,
    val level: String,
    val levelId: Int,
    val parentId: Int,
    val parentName: String,
    val leaderId: String,
    val leaderName: String,
    val phone: String,
    val sourceId: String?,
    val source: String,
    val tradeId: Int,
    val trade: String,
    val fax: String,
    val mail: String,
    val website: String,
    val nation: String,
    val province: String,
    val city: String,
    val area: String,
    val address: String,
    val remark: String,
    val opened: Int,
    val tradeCount: Int,
    val followUpTime:String?,
    val transCount: Int,
    val backTime:String,
    val backReason:String,
    val leaderDepartName:String,
    val createDepartName:String,
    val createUser:String,
    val updateUser:String,
    val updateTime:String,
    val createTime:String,
    val tradeStatus:String,
    val estimateBackTime:String,
    val keepDays:Int,
    val receiveTime:String,
    val partakeUser:String,
    val tradeTime:String,


    var check: Boolean = false,
    var avatar:String,
    val wxRemark:String,
    val phaseName:String,
    val trends:String,
    val gender:String,

    var searchTimeType:String?,

    var externalId:String?,
    var wechatId:String?,
    var isBindWeChat:String?,
    var externalName:String?,
    var externalRemark:String?,

    var selected:Boolean,

    val tagList: List<String>,
    val tagVOList: List<TagInfo>,

    val backlogVOS: List<UpcomingBean>?

):Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomerInfo> = object : Parcelable.Creator<CustomerInfo> {
            // Reads values in the order writeToParcel wrote them, since a Parcel has only a read
            // cursor and no field names.
            override fun createFromParcel(parcel: Parcel): CustomerInfo {
                val id = parcel.readInt()
                val name = parcel.readString()
                // Strings backing non-null properties are unwrapped with !!, so a null at that
                // position throws NullPointerException. Only name, sourceId, followUpTime,
                // searchTimeType and the five external/WeChat strings are read as nullable.
                val code = parcel.readString()!!
                val level = parcel.readString()!!
                val levelId = parcel.readInt()
                val parentId = parcel.readInt()
                val parentName = parcel.readString()!!
                val leaderId = parcel.readString()!!
                val leaderName = parcel.readString()!!
                val phone = parcel.readString()!!
                val sourceId = parcel.readString()
                val source = parcel.readString()!!
                val tradeId = parcel.readInt()
                val trade = parcel.readString()!!
                val fax = parcel.readString()!!
                val mail = parcel.readString()!!
                val website = parcel.readString()!!
                val nation = parcel.readString()!!
                val province = parcel.readString()!!
                val city = parcel.readString()!!
                val area = parcel.readString()!!
                val address = parcel.readString()!!
                val remark = parcel.readString()!!
                val opened = parcel.readInt()
                val tradeCount = parcel.readInt()
                val followUpTime = parcel.readString()
                val transCount = parcel.readInt()
                val backTime = parcel.readString()!!
                val backReason = parcel.readString()!!
                val leaderDepartName = parcel.readString()!!
                val createDepartName = parcel.readString()!!
                val createUser = parcel.readString()!!
                val updateUser = parcel.readString()!!
                val updateTime = parcel.readString()!!
                val createTime = parcel.readString()!!
                val tradeStatus = parcel.readString()!!
                val estimateBackTime = parcel.readString()!!
                val keepDays = parcel.readInt()
                val receiveTime = parcel.readString()!!
                val partakeUser = parcel.readString()!!
                val tradeTime = parcel.readString()!!
                // Any non-zero int becomes true; writeToParcel writes 1 or 0 for this flag.
                val check = parcel.readInt() != 0
                val avatar = parcel.readString()!!
                val wxRemark = parcel.readString()!!
                val phaseName = parcel.readString()!!
                val trends = parcel.readString()!!
                val gender = parcel.readString()!!

                val searchTimeType = parcel.readString()

                val externalId = parcel.readString()
                val wechatId = parcel.readString()
                val isBindWeChat = parcel.readString()
                val externalName = parcel.readString()
                val externalRemark = parcel.readString()

                val selected = parcel.readInt() != 0

                // Reads the length-prefixed list that writeStringList produced for tagList.
                val tagList=parcel.createStringArrayList()!!

                // The count written just before the items sets how many TagInfo records to read.
                // With 2 the loop runs for i = 0 and 1; with 0 it never runs and tagVOList stays
                // empty.
                val tagListSize = parcel.readInt()
                val tagVOList= mutableListOf<TagInfo>()
                for (i in 0 until tagListSize) {
                    tagVOList.add(TagInfo.CREATOR.createFromParcel(parcel))
                }

                // A flag of 0 gives null with no size read after it. A flag of 1 is followed by a
                // size, so an empty list written as 1 then 0 comes back as an empty list, not
                // null.
                val backlogVOS: MutableList<UpcomingBean>? = if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    val list = mutableListOf<UpcomingBean>()
                    for (i in 0 until size) {
                        list.add(UpcomingBean.CREATOR.createFromParcel(parcel))
                    }
                    list
                } else {
                    null
                }

                // Arguments are positional and must follow the constructor's declaration order.
                // Two neighbouring String parameters swapped here would still compile but would
                // put values in the wrong properties.
                return CustomerInfo(
                    id, name, code, level, levelId, parentId, parentName, leaderId, leaderName,
                    phone, sourceId, source, tradeId, trade, fax, mail, website, nation,
                    province, city, area, address, remark, opened, tradeCount, followUpTime,
                    transCount, backTime, backReason, leaderDepartName,
                    createDepartName, createUser, updateUser, updateTime,
                    createTime, tradeStatus, estimateBackTime, keepDays, receiveTime,
                    partakeUser, tradeTime, check, avatar,
                    wxRemark, phaseName, trends, gender,searchTimeType,externalId,wechatId,isBindWeChat,externalName,externalRemark
                    ,selected,tagList,tagVOList,backlogVOS
                )
            }

            // Lets the framework build a typed array for parcelled arrays of this class. Every
            // slot starts as null.
            override fun newArray(size: Int): Array<CustomerInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
    // 0 means the flattened object contains no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // The flags argument is ignored here, and each nested item below is written with 0.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(code)
        parcel.writeString(level)
        parcel.writeInt(levelId)
        parcel.writeInt(parentId)
        parcel.writeString(parentName)
        parcel.writeString(leaderId)
        parcel.writeString(leaderName)
        parcel.writeString(phone)
        parcel.writeString(sourceId)
        parcel.writeString(source)
        parcel.writeInt(tradeId)
        parcel.writeString(trade)
        parcel.writeString(fax)
        parcel.writeString(mail)
        parcel.writeString(website)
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
        parcel.writeString(tradeStatus)
        parcel.writeString(estimateBackTime)
        parcel.writeInt(keepDays)
        parcel.writeString(receiveTime)
        parcel.writeString(partakeUser)
        parcel.writeString(tradeTime)
        // Stores the Boolean as 1 or 0, which createFromParcel turns back into a Boolean by
        // testing for non-zero.
        parcel.writeInt(if (check) 1 else 0)
        parcel.writeString(avatar)
        parcel.writeString(wxRemark)
        parcel.writeString(phaseName)
        parcel.writeString(trends)
        parcel.writeString(gender)
        parcel.writeString(searchTimeType)

        parcel.writeString(externalId)
        parcel.writeString(wechatId)
        parcel.writeString(isBindWeChat)
        parcel.writeString(externalName)
        parcel.writeString(externalRemark)

        parcel.writeInt(if (selected) 1 else 0)

        // writeStringList writes the list size first, so the reader knows how many strings follow.
        parcel.writeStringList(tagList)

        // Size goes first so the reader knows how many TagInfo records come next, since the
        // records themselves carry no terminator.
        parcel.writeInt(tagVOList.size)
        tagVOList.forEach {
            // Relies on TagInfo.CREATOR consuming exactly the bytes written here, or the backlog
            // flag that follows is read from the wrong place.
            it.writeToParcel(parcel,0)
        }

        // presence flag, then size and items
        if(backlogVOS!=null){
            parcel.writeInt(1)
            // The count lets createFromParcel know how many UpcomingBean records to read after the
            // flag of 1.
            parcel.writeInt(backlogVOS.size)
            backlogVOS.forEach {
                it.writeToParcel(parcel,0)
            }
        }else{
            // Only the 0 flag is written for a null list, and the reader then skips both the size
            // and the item loop.
            parcel.writeInt(0)
        }

    }

}
