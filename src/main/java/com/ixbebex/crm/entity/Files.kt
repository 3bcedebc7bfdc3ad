/*
 * Holds one file's metadata as seven strings and lets it travel between Android components through
 * a Parcel. writeToParcel and the CREATOR use one shared field order, so a change to either must
 * be matched in the other.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

data class Files(
    val id: String,
    val fileName: String,
    val suffix: String,
    val size: String,
    val url: String,
    val createUser: String,
    val createTime: String,
): Parcelable {
    companion object CREATOR : Parcelable.Creator<Files> {
        override fun createFromParcel(parcel: Parcel): Files {
            // Reads the fields in exactly the order writeToParcel writes them; a null string in
            // the parcel makes !! throw a NullPointerException.
            return Files(
                id= parcel.readString()!!,
                fileName= parcel.readString()!!,
                suffix= parcel.readString()!!,
                size= parcel.readString()!!,
                url= parcel.readString()!!,
                createUser=parcel.readString()!!,
                createTime = parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<Files?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(fileName)
        parcel.writeString(suffix)
        parcel.writeString(size)
        parcel.writeString(url)
        parcel.writeString(createUser)
        parcel.writeString(createTime)
    }
}
