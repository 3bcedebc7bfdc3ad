/*
 * Carries one attachment's metadata as strings and parcels it by hand. writeToParcel writes the
 * seven fields in constructor order, and the nested Creator reads them back in that same order.
 * The Creator is exposed to the framework as CREATOR.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * An attachment record (customer attachment pages, Product.annexList).
 */
data class EncloseRecords(
    val id: String,
    val fileName: String,
    val suffix: String,
    val size: String,
    val url: String,
    val createUser: String,
    val createTime: String
) : Parcelable {

    /**
     * Write order must match the read order in Creator.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(fileName)
        parcel.writeString(suffix)
        parcel.writeString(size)
        parcel.writeString(url)
        parcel.writeString(createUser)
        parcel.writeString(createTime)
    }

    /**
     * 0, because no field is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<EncloseRecords> {
        override fun createFromParcel(parcel: Parcel): EncloseRecords {
            // A null string read back becomes "", so a record built here never holds a missing
            // field.
            return EncloseRecords(
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: ""
            )
        }

        override fun newArray(size: Int): Array<EncloseRecords?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EncloseRecords> = Creator()
    }
}
