/*
 * Describes an attachment record of seven string fields and makes it Parcelable, so instances can
 * be written into an Android Parcel and rebuilt from it.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

data class AnnexList(val id: String, val fileName: String, val suffix: String, val size: String, val url: String, val createUser: String, val createTime: String) :Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in constructor order, and createFromParcel reads them back in that same
     * order, so a new field must go at the same position in both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(fileName)
        dest.writeString(suffix)
        dest.writeString(size)
        dest.writeString(url)
        dest.writeString(createUser)
        dest.writeString(createTime)
    }

    class Creator:Parcelable.Creator<AnnexList> {
        /**
         * Each read is forced non-null with !!, so a parcel holding a null string at any slot
         * throws here.
         */
        override fun createFromParcel(parcel: Parcel): AnnexList {
            return AnnexList(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<AnnexList?> {
            return arrayOfNulls(size)
        }

    }

    companion object{
        @JvmField
        val CREATOR:Parcelable.Creator<AnnexList> = Creator()
    }

}
