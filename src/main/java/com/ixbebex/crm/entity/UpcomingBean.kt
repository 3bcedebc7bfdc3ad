/*
 * Carries one to-do item, with its text, timing, location and integer flags, as an immutable data
 * class that Android can move between components in a Parcel. writeToParcel writes the fourteen
 * string fields and then the five ints, in constructor order. CREATOR.createFromParcel reads them
 * back in exactly that order, so the k-th read fills the k-th constructor parameter, and both
 * sides must change in step.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

data class UpcomingBean(
    val latitude: String,
    val relationCode: String,
    val businessId: String,
    val updateTime: String,
    val title: String,
    val userId: String,
    val content: String,
    val remind: String,
    val scene: String,
    val createTime: String,
    val tenantId: String,
    val backlogTime: String,
    val addr: String,
    val longitude: String,
    val customerId: Int,
    val force: Int,
    val id: Int,
    val status: Int,
    val deleted: Int
) : Parcelable {

    /**
     * The fourteen string slots share one type, so swapping two writes here without swapping the
     * matching reads does not fail; it quietly assigns values to the wrong fields, for example
     * title landing in userId.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(latitude)
        parcel.writeString(relationCode)
        parcel.writeString(businessId)
        parcel.writeString(updateTime)
        parcel.writeString(title)
        parcel.writeString(userId)
        parcel.writeString(content)
        parcel.writeString(remind)
        parcel.writeString(scene)
        parcel.writeString(createTime)
        parcel.writeString(tenantId)
        parcel.writeString(backlogTime)
        parcel.writeString(addr)
        parcel.writeString(longitude)
        parcel.writeInt(customerId)
        parcel.writeInt(force)
        parcel.writeInt(id)
        parcel.writeInt(status)
        parcel.writeInt(deleted)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UpcomingBean> {
        /**
         * Arguments are positional: the first fourteen readString calls fill latitude through
         * longitude, and the five readInt calls fill customerId through deleted; !! makes a null
         * at any string slot throw NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): UpcomingBean {
            return UpcomingBean(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        /**
         * Gives the Parcel machinery a typed array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<UpcomingBean?> {
            return arrayOfNulls(size)
        }
    }
}
