/*
 * Carries one content item's text and display flags through Android Parcels. writeToParcel writes
 * the fields in constructor order. Each nullable Boolean becomes a presence int, followed by a 0
 * or 1 value only when present. Creator.createFromParcel reads the same sequence back, so both
 * methods must change together.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * ContentItem
 */
data class TrendsContentInfo(
    var highLight: Boolean? = false,
    var name: String? = "",
    var id: String? = "",
    var bold: Boolean? = false,
    var type: String? = "",
    var click: Boolean? = false,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrendsContentInfo> = Creator()
    }

    class Creator : Parcelable.Creator<TrendsContentInfo> {
        override fun createFromParcel(parcel: Parcel): TrendsContentInfo {
            // Arguments are evaluated in order, so each read lines up with a write; ints 1,0 give
            // false and a single 0 gives null.
            return TrendsContentInfo(
                if (parcel.readInt() == 0) null else (parcel.readInt() != 0),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else (parcel.readInt() != 0),
                parcel.readString(),
                if (parcel.readInt() == 0) null else (parcel.readInt() != 0),
            )
        }

        override fun newArray(size: Int): Array<TrendsContentInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Null writes a lone 0, so the reader takes one int instead of two.
        if (highLight != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (highLight!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(this.name)
        parcel.writeString(this.id)
        if (bold != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (bold!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(this.type)
        if (click != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (click!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }
}
