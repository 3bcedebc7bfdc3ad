/*
 * Carries one contact record between Android components as a Parcelable. writeToParcel writes
 * every property in constructor order, and Creator.createFromParcel reads them back in that same
 * order, passing the values positionally to the constructor. Write order, read order and
 * constructor parameter order must therefore all change together. The companion CREATOR exposes
 * the reader to the framework.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Creator builds this class from positional arguments, so reordering or inserting a parameter here
 * also means changing both writeToParcel and createFromParcel.
 */
data class CContact(
        val id: String,
        val name: String,//姓名
        val customerId: String?,
        val customerName: String?,//关联客户
        val leaderId:String,
        val leaderName: String,//负责人
        val depart: String?,//部门
        val post: String?,//职位
        val telephone: String?,//手机
        val telephoneStr: String?,//手机号中间带*号
        val phone: String,//办公电话
        val phoneStr: String?,//办公电话中间带*号
        val mail: String?,//邮件
        val qq: String?,//qq号码
        val wechat: String?,//微信号
        val birthday: String?,//生日
        val gender: String?,//性别
        val relation: String?,//人际关系
        val nation: String?,
        val province: String?,//省
        val city: String?,//市
        val area: String?,//区
        val address: String?,//详细地址
        val remark: String?,//备注
        val followUpTime: String?,//上次跟进时间
        val leaderDepartId: String?,
        val leaderDepartName: String,
        val leaderChangeTime: String,//负责人变更时间
        val createDepartName: String,//录入部门
        val createUser: String,//录入人
        val updateUser: String,//最后编辑人
        val updateTime: String,//最后编辑时间
        val createTime: String,//创建时间
        val partakeUser: String?,//协作人
        val partakeList: List<PartakeList>?,//共享对象
        var check: Boolean = false,
        var timeType: String?
) : Parcelable {

    /**
     * Returning 0 says the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents() = 0

    /**
     * Nullable strings go through writeString as well, because Parcel encodes a null string and
     * readString gives it back as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(customerId)
        dest.writeString(customerName)
        dest.writeString(leaderId)
        dest.writeString(leaderName)
        dest.writeString(depart)
        dest.writeString(post)
        dest.writeString(telephone)
        dest.writeString(telephoneStr)
        dest.writeString(phone)
        dest.writeString(phoneStr)
        dest.writeString(mail)
        dest.writeString(qq)
        dest.writeString(wechat)
        dest.writeString(birthday)
        dest.writeString(gender)
        dest.writeString(relation)
        dest.writeString(nation)
        dest.writeString(province)
        dest.writeString(city)
        dest.writeString(area)
        dest.writeString(address)
        dest.writeString(remark)
        dest.writeString(followUpTime)
        dest.writeString(leaderDepartId)
        dest.writeString(leaderDepartName)
        dest.writeString(leaderChangeTime)
        dest.writeString(createDepartName)
        dest.writeString(createUser)
        dest.writeString(updateUser)
        dest.writeString(updateTime)
        dest.writeString(createTime)
        dest.writeString(partakeUser)
        // presence flag, then size and items
        if (partakeList != null) {
            dest.writeInt(1)
            dest.writeInt(partakeList.size)
            // Each item follows the size directly with flags 0. The reader calls
            // PartakeList.CREATOR exactly size times, so one item's write and read must use the
            // same data. A two-item list writes 1, 2 and then two items, null writes a single 0,
            // and an empty list writes 1, 0 and comes back as an empty list rather than null.
            for (list in partakeList) {
                list.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }
        // The Boolean is stored as an int because the reader rebuilds it with readInt() != 0.
        dest.writeInt(if (check) 1 else 0)
        // timeType is written last, so it must also be read last.
        dest.writeString(timeType)
    }

    class Creator : Parcelable.Creator<CContact> {
        /**
         * The first 34 values are strings in write order. `!!` marks properties that are non-null
         * here, and it throws if the parcel holds null at that position, for example when the
         * layouts disagree.
         */
        override fun createFromParcel(source: Parcel): CContact = CContact(
                source.readString()!!,
                source.readString()!!,
                source.readString(),
                source.readString(),
                source.readString()!!,
                source.readString()!!,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString()!!,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString(),
                if (source.readInt() != 0) {
                    // The size is read only when the presence flag is nonzero, matching the single
                    // 0 written for a null list.
                    val size = source.readInt()
                    val list = ArrayList<PartakeList>(size)
                    repeat(size) {
                        list.add(PartakeList.CREATOR.createFromParcel(source))
                    }
                    list
                } else null,
                source.readInt() != 0,
                source.readString()
        )

        /**
         * The framework fills this array of nulls when it reads arrays of contacts.
         */
        override fun newArray(size: Int): Array<CContact?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CContact> = Creator()
    }
}
