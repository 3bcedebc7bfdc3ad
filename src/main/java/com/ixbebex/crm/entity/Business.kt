/*
 * Carries a business entry with images, introduction and name, and makes it Parcelable.
 * writeToParcel and Creator.createFromParcel must keep the same order: card id, three strings,
 * then id, each nullable int behind a presence flag.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

data class Business
    (
    val businessCardId: Int?,
    var businessImages: String,
    var businessIntroduction: String,
    var businessName: String,
    val id: Int?
) : Parcelable {
    class Creator : Parcelable.Creator<Business> {
        // Nullable ints are preceded by a presence flag (1 = value follows, 0 = null)
        override fun createFromParcel(parcel: Parcel): Business {
            return Business(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<Business?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Business> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Example: a null businessCardId writes only 0, so the reader skips the second readInt and
        // rebuilds null.
        if (businessCardId != null) {
            parcel.writeInt(1)
            parcel.writeInt(businessCardId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(businessImages)
        parcel.writeString(businessIntroduction)
        parcel.writeString(businessName)
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }
    }
}
