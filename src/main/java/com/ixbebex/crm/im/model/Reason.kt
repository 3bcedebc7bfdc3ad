/*
 * Carries a code and a description that Android can pass between components by writing both
 * strings to a Parcel and reading them back in that order.
 */
package com.ixbebex.crm.im.model

import android.os.Parcel
import android.os.Parcelable

data class Reason(
        val code: String,
        val desc: String
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(desc)
    }

    class Creator : Parcelable.Creator<Reason> {
        override fun createFromParcel(source: Parcel): Reason {
            // Reads in the order writeToParcel wrote, and the !! throws if either string comes
            // back null.
            return Reason(source.readString()!!, source.readString()!!)
        }

        override fun newArray(size: Int): Array<Reason?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Reason> = Creator()
    }
}
