/*
 * Parcels a product's employee target by hand as six strings. writeToParcel writes them and the
 * nested Creator reads them, both in constructor order, and the Creator is published as CREATOR
 * for the framework.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * An employee a product is available to (Product.userList); the user's twin of DepartList.
 */
data class UserList(
    val id: String,
    val goodsId: String,
    val targetType: String,
    val targetId: String,
    val targetName: String,
    val avatar: String
) : Parcelable {

    /**
     * Write order must match the read order in Creator.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(goodsId)
        parcel.writeString(targetType)
        parcel.writeString(targetId)
        parcel.writeString(targetName)
        parcel.writeString(avatar)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<UserList> {
        override fun createFromParcel(parcel: Parcel): UserList {
            // Each missing string is read back as "", so every property stays non-null. A new
            // field has to be added at the same position both here and in writeToParcel.
            return UserList(
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: ""
            )
        }

        override fun newArray(size: Int): Array<UserList?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserList> = Creator()
    }
}
