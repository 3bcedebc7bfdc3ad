/*
 * Parcels a customer tag by hand: the int id first, then name and colour as strings. The nested
 * Creator reads them back in that order and is published as CREATOR.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * One customer tag (CustomerDetail.tagList, CustomerInfo.tagVOList, TagGroupInfo.tagList).
 */
data class TagInfo(
    val id: Int,
    val name: String,
    val color: String
) : Parcelable {

    /**
     * Write order must match the read order in Creator.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(color)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<TagInfo> {
        override fun createFromParcel(parcel: Parcel): TagInfo {
            // id goes through writeInt/readInt, so it can never be null; a missing name or colour
            // is read back as "".
            return TagInfo(
                parcel.readInt(),
                parcel.readString() ?: "",
                parcel.readString() ?: ""
            )
        }

        override fun newArray(size: Int): Array<TagInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TagInfo> = Creator()
    }
}
