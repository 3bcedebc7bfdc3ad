/*
 * Carries one sign-in record (coordinates, address, user, department, clock times and backlog
 * link) and makes it Parcelable so it can be passed between Android components. A Parcel has no
 * field names, so writeToParcel and createFromParcel must handle the fields in the same order, and
 * the constructor arguments are read left to right in declaration order.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

data class SignInStateInfo(
    var latitude: String? = "",
    var updateTime: String? = "",
    var title: String? = "",
    var userId: String? = "",
    var realname: String? = "",
    var backlogId: Int? = 0,
    var createTime: String? = "",
    var tenantId: String? = "",
    var backlogTime: String? = "",
    var id: Int? = 0,
    var clockStartTime: String? = "",
    var addr: String? = "",
    var clockEndTime: String? = "",
    var departName: String? = "",
    var longitude: String? = "",
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(latitude)
        parcel.writeString(updateTime)
        parcel.writeString(title)
        parcel.writeString(userId)
        parcel.writeString(realname)
        // Nullable Ints get a presence flag first: a backlogId of 5 writes 1 then 5, while null
        // writes only 0.
        backlogId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(createTime)
        parcel.writeString(tenantId)
        parcel.writeString(backlogTime)
        id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(clockStartTime)
        parcel.writeString(addr)
        parcel.writeString(clockEndTime)
        parcel.writeString(departName)
        parcel.writeString(longitude)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SignInStateInfo> {
        /**
         * Arguments are evaluated left to right, matching the write order above field by field.
         */
        override fun createFromParcel(parcel: Parcel) = SignInStateInfo(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            when {
                // The flag is read first, and a value is read only after a nonzero flag, so a 0
                // flag gives null and consumes nothing more.
                parcel.readInt() != 0 -> parcel.readInt()
                else -> null
            },
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            when {
                parcel.readInt() != 0 -> parcel.readInt()
                else -> null
            },
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<SignInStateInfo?> = arrayOfNulls(size)
    }
}
