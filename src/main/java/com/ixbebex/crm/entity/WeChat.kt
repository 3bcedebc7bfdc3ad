/*
 * Lets six string fields travel between Android components as a Parcelable: writeToParcel writes
 * them in declaration order, and CREATOR reads them back in that same order, so both sides must
 * change together.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

data class WeChat(val avatar: String, val wechatId: String, val nickname: String, val wechatNo: String, val conRemark: String, val tag: String) : Parcelable{
    /**
     * This order must match the constructor argument order in createFromParcel, or fields would be
     * swapped without any error.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(avatar)
            writeString(wechatId)
            writeString(nickname)
            writeString(wechatNo)
            writeString(conRemark)
            writeString(tag)
        }
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WeChat> {
            override fun createFromParcel(parcel: Parcel): WeChat {
                return WeChat(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<WeChat?> {
                return arrayOfNulls(size)
            }
        }
    }
}
