/*
 * Carries a contact value with its type code and name, and can pass between Android components as
 * a Parcelable.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

data class ContactTypeData(
    var contact: String,
    val code: String,
    val name: String,
    val phoneStr: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match the read order in createFromParcel; only phoneStr is read
        // back as nullable.
        parcel.writeString(contact)
        parcel.writeString(code)
        parcel.writeString(name)
        parcel.writeString(phoneStr)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContactTypeData> {
        override fun createFromParcel(parcel: Parcel): ContactTypeData {
            // Reads the fields in write order; the first three are asserted non-null, so a null
            // there throws, while phoneStr may come back null.
            return ContactTypeData(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString())
        }

        override fun newArray(size: Int): Array<ContactTypeData?> {
            return arrayOfNulls(size)
        }
    }

}
