/*
 * Holds one participant and makes it Parcelable by hand: writeToParcel flattens its five strings,
 * and the nested Creator, exposed as CREATOR, rebuilds them.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

data class PartakeList(
    val userId: String,
    val realname: String,
    val avatar: String,
    val post: String,
    val id: String
):Parcelable {

    /**
     * The write order must match the read order in createFromParcel, or values land in the wrong
     * properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(realname)
        parcel.writeString(avatar)
        parcel.writeString(post)
        parcel.writeString(id)
    }

    override fun describeContents(): Int {
       return 0
    }

    class Creator : Parcelable.Creator<PartakeList> {
        /**
         * Reads back in write order; a null string from the parcel throws here.
         */
        override fun createFromParcel(parcel: Parcel): PartakeList {
            return PartakeList(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<PartakeList?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PartakeList> = Creator()
    }
}
