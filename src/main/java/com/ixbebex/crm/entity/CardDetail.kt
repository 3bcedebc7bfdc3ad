/*
 * Holds one business card whose text fields mostly sit beside an Int "是否展示" flag, and lets it pass
 * between Android components as a Parcelable. writeToParcel writes every field in constructor
 * order, with the business list written as a count followed by each item. Creator.createFromParcel
 * reads them back in that same order. Any field added, removed or moved must therefore change in
 * both places, or every later value will be read into the wrong slot.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

data class CardDetail(
    var address: String, // 地址
    var addressShow: Int, // 地址 是否展示
    var avatar: String, // 头像
    var avatarShow: Int, // 头像 是否展示
    var bgImg: String, // 名片背景图
    var businessList: MutableList<Business>,
    var cardFormat: String,
    var companyImages: String, // 公司介绍图片
    var companyIntroduction: String, // 公司介绍
    var companyName: String, // 公司名
    var companyShow: Int, // 公司 是否展示
    var departName: String, // 部门名称
    var departShow: Int, // 部门 是否展示
    var email: String, // 邮箱
    var emailShow: Int, // 邮箱 是否展示
    var id: Long, // 名片id
    var phone: String, // 手机
    var phoneShow: Int, // 手机 是否展示
    var post: String, // 职位
    var postShow: Int, // 职位 是否展示
    var qq: String, // qq
    var qqShow: Int, // qq 是否展示
    var realname: String, // 名字
    var shareTitle: String, // 分享标题
    var userId: String, // 用户id
    var wechat: String, // 微信
    var wechatShow: Int, // 微信 是否展示
    var choseFlag: Int,
    var businessCardAddress: String,
    var customShareTitleFlag: Int
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        parcel.writeInt(addressShow)
        parcel.writeString(avatar)
        parcel.writeInt(avatarShow)
        parcel.writeString(bgImg)
        // The size goes first so the reader knows how many Business records follow. For example,
        // two items write 2 and then each item's fields, while an empty list writes only 0.
        parcel.writeInt(businessList.size)
        businessList.forEach { item ->
            item.writeToParcel(parcel, 0)
        }
        parcel.writeString(cardFormat)
        parcel.writeString(companyImages)
        parcel.writeString(companyIntroduction)
        parcel.writeString(companyName)
        parcel.writeInt(companyShow)
        parcel.writeString(departName)
        parcel.writeInt(departShow)
        parcel.writeString(email)
        parcel.writeInt(emailShow)
        // The id is the only long among these fields. Reading it with readInt would shift every
        // value after it.
        parcel.writeLong(id)
        parcel.writeString(phone)
        parcel.writeInt(phoneShow)
        parcel.writeString(post)
        parcel.writeInt(postShow)
        parcel.writeString(qq)
        parcel.writeInt(qqShow)
        parcel.writeString(realname)
        parcel.writeString(shareTitle)
        parcel.writeString(userId)
        parcel.writeString(wechat)
        parcel.writeInt(wechatShow)
        parcel.writeInt(choseFlag)
        parcel.writeString(businessCardAddress)
        parcel.writeInt(customShareTitleFlag)
    }

    /**
     * Returns 0 because no field carries a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<CardDetail> {
        /**
         * Each readString()!! throws NullPointerException if that slot held null, since the
         * constructor accepts only non-null Strings.
         */
        override fun createFromParcel(parcel: Parcel): CardDetail {
            // Fields are read in the same order writeToParcel writes them
            return CardDetail(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                ArrayList<Business>().also { list ->
                    val size = parcel.readInt()
                    // Uses the count that writeToParcel put just before the items; a count of 0
                    // leaves the ArrayList empty.
                    repeat(size) {
                        list.add(Business.CREATOR.createFromParcel(parcel))
                    }
                },
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        /**
         * Returns an all-null array of the requested size for the platform to fill.
         */
        override fun newArray(size: Int): Array<CardDetail?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CardDetail> = Creator()
    }
}
