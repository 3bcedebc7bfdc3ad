/*
 * A customer record that implements Parcelable so it can be passed between Android components.
 * writeToParcel writes the fields in constructor order, and CREATOR reads them back in the same
 * order. The two sequences must stay aligned, because a parcel carries no field names.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

data class WeworkCustomer(
    val avatar: String?,
    val chatTime: String,
    val corpName: String,
    val createTime: String,
    val customerId: String,
    val externalId: String,
    val gender: String,
    val id: Int,
    val name: String,
    val realname: String,
    val remark: String,
    val remarkMobiles: String,
    val tagList: MutableList<String>,
    val type: String,
    val updateTime: String,
    val userId: String,
    val userWorkId: String,
    val username: String,
    val workAvatar: String,
    val workName: String
) : Parcelable {
    override fun describeContents(): Int {
        // Returns 0 because no field holds a file descriptor.
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // avatar is the only nullable string. writeString accepts null, and createFromParcel reads
        // this slot without !!, so a null avatar survives the round trip.
        parcel.writeString(avatar)
        parcel.writeString(chatTime)
        parcel.writeString(corpName)
        parcel.writeString(createTime)
        parcel.writeString(customerId)
        parcel.writeString(externalId)
        parcel.writeString(gender)
        // id is the single Int, in eighth position. Reading it with readString, or moving it,
        // would shift every later field.
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(realname)
        parcel.writeString(remark)
        parcel.writeString(remarkMobiles)
        // Written as a string list, and read back with createStringArrayList into an ArrayList,
        // which satisfies MutableList.
        parcel.writeStringList(tagList)
        parcel.writeString(type)
        parcel.writeString(updateTime)
        parcel.writeString(userId)
        parcel.writeString(userWorkId)
        parcel.writeString(username)
        parcel.writeString(workAvatar)
        parcel.writeString(workName)
    }

    companion object CREATOR : Parcelable.Creator<WeworkCustomer> {
        override fun createFromParcel(parcel: Parcel): WeworkCustomer {
            // Every string other than avatar is read with !!, so a parcel carrying null in any of
            // those slots throws NullPointerException here.
            return WeworkCustomer(
                parcel.readString(),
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
                parcel.createStringArrayList()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
            )
        }

        /**
         * Returns nullable slots for the caller to fill.
         */
        override fun newArray(size: Int): Array<WeworkCustomer?> {
            return arrayOfNulls(size)
        }
    }
}
