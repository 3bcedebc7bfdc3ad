/*
 * Parcels a contract team member by hand as three strings. writeToParcel and the nested Creator
 * must keep the same userId, realname, avatar order, and CREATOR hands the Creator to the
 * framework.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * A team member of a contract (Contract.partakeVOS).
 */
data class PartakeVOS(
    val userId: String,
    val realname: String,
    val avatar: String
) : Parcelable {

    /**
     * Write order must match the read order in Creator.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(realname)
        parcel.writeString(avatar)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<PartakeVOS> {
        override fun createFromParcel(parcel: Parcel): PartakeVOS {
            // Missing strings come back as "", so the non-null properties still hold after
            // unparcelling.
            return PartakeVOS(
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: ""
            )
        }

        override fun newArray(size: Int): Array<PartakeVOS?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PartakeVOS> = Creator()
    }
}
