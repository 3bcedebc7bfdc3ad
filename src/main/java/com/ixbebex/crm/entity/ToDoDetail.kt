/*
 * Carries a to-do record across Android Parcel boundaries, such as Intent extras or Bundles.
 * writeToParcel writes the fields in one fixed sequence, and Creator.createFromParcel reads them
 * back in that same sequence, so both must change together whenever a field is added, removed or
 * reordered. The participant list is written as a count followed by its elements, while each
 * nullable list also gets a leading 1/0 presence flag. Non-null string fields are read with !!, so
 * a null in one of those slots throws a NullPointerException instead of yielding an object.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable
import com.ixbebex.crm.model.UserData
import java.util.ArrayList

/**
 * Creator passes its arguments by position, so the order of these parameters must match the order
 * of the values in its final constructor call.
 */
data class ToDoDetail(
    val latitude: String,
    val relationCode: String,
    val businessId: String,
    val chanceIds: String?,
    val customerIds: String?,
    val contractIds: String?,
    val updateTime: String,
    val avatar: String,
    val title: String,
    val userId: String,
    val userCode: String?,
    val content: String,
    val realname: String?,
    val remind: String,
    val deleted: Int,
    val createTime: String,
    val backlogTime: String,
    val backlogPartakeVoList: MutableList<UserData>,
    val customerList: MutableList<UpcomingDetailBean>?,
    val saleChanceList: MutableList<UpcomingDetailBean>?,
    val contractList: MutableList<UpcomingDetailBean>?,
    val createUser: Int,
    val force: Int,
    val id: String,
    val tenantId: String?,
    val relationBusiness: Int,
    val longitude: String,
    val status: String,
    val customerId: String,
    val scene: String?,
    val addr: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ToDoDetail> = Creator()
    }

    class Creator : Parcelable.Creator<ToDoDetail> {
        override fun createFromParcel(parcel: Parcel): ToDoDetail {
            // Each read mirrors a write in writeToParcel; one extra or missing read shifts every
            // later field and misparses the rest.
            val latitude = parcel.readString()!!
            val relationCode = parcel.readString()!!
            val businessId = parcel.readString()!!
            val chanceIds = parcel.readString()
            val customerIds = parcel.readString()
            val contractIds = parcel.readString()
            val updateTime = parcel.readString()!!
            val avatar = parcel.readString()!!
            val title = parcel.readString()!!
            val userId = parcel.readString()!!
            val userCode = parcel.readString()
            val content = parcel.readString()!!
            val realname = parcel.readString()
            val remind = parcel.readString()!!
            val deleted = parcel.readInt()
            val createTime = parcel.readString()!!
            val backlogTime = parcel.readString()!!
            // The participant list has no presence flag, so after reading it is never null, only
            // possibly empty.
            val size = parcel.readInt()
            // A negative count from a malformed parcel makes this constructor throw
            // IllegalArgumentException.
            val backlogPartakeVoList = ArrayList<UserData>(size)
            // The loop runs exactly size times (size 3 visits i = 3, 2, 1), and a count of 0 skips
            // it and yields an empty list.
            for (i in size downTo 1) {
                backlogPartakeVoList.add(UserData.CREATOR.createFromParcel(parcel))
            }

            // These stay null when the matching flag reads 0, restoring a list that was null at
            // write time.
            var customerList: ArrayList<UpcomingDetailBean>? = null
            var saleChanceList: ArrayList<UpcomingDetailBean>? = null
            var contractList: ArrayList<UpcomingDetailBean>? = null

            // Each optional list is preceded by a presence flag
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                customerList = ArrayList<UpcomingDetailBean>(size)
                for (i in size downTo 1) {
                    // Elements are built through parcelizeCreator but written by each element's
                    // own writeToParcel, so both paths must agree on the UpcomingDetailBean
                    // layout.
                    customerList.add(parcelizeCreator<UpcomingDetailBean>().createFromParcel(parcel))
                }
            }
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                saleChanceList = ArrayList<UpcomingDetailBean>(size)
                for (i in size downTo 1) {
                    saleChanceList.add(parcelizeCreator<UpcomingDetailBean>().createFromParcel(parcel))
                }
            }
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                contractList = ArrayList<UpcomingDetailBean>(size)
                for (i in size downTo 1) {
                    contractList.add(parcelizeCreator<UpcomingDetailBean>().createFromParcel(parcel))
                }
            }

            // These trailing reads line up only if every flag, count and element in the three
            // blocks above was consumed.
            val createUser = parcel.readInt()
            val force = parcel.readInt()
            val id = parcel.readString()!!
            val tenantId = parcel.readString()
            val relationBusiness = parcel.readInt()
            val longitude = parcel.readString()!!
            val status = parcel.readString()!!
            val customerId = parcel.readString()!!
            val scene = parcel.readString()
            val addr = parcel.readString()!!

            // The read order here equals the declaration order, so the positional arguments line
            // up; for example, longitude is both the 27th value read and the 27th parameter.
            return ToDoDetail(
                latitude, relationCode, businessId, chanceIds, customerIds, contractIds, updateTime, avatar,
                title, userId, userCode, content, realname, remind, deleted, createTime, backlogTime,
                backlogPartakeVoList, customerList, saleChanceList,
                contractList, createUser, force, id, tenantId, relationBusiness, longitude, status, customerId, scene, addr
            )
        }

        override fun newArray(size: Int): Array<ToDoDetail?> {
            // The framework calls this to allocate typed arrays, for example when reading a
            // Parcelable array, and every slot starts out null.
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        // A return of 0 declares that the flattened form holds no file descriptors.
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(latitude)
        dest.writeString(relationCode)
        dest.writeString(businessId)
        dest.writeString(chanceIds)
        dest.writeString(customerIds)
        dest.writeString(contractIds)
        dest.writeString(updateTime)
        dest.writeString(avatar)
        dest.writeString(title)
        dest.writeString(userId)
        dest.writeString(userCode)
        dest.writeString(content)
        dest.writeString(realname)
        dest.writeString(remind)
        dest.writeInt(deleted)
        dest.writeString(createTime)
        dest.writeString(backlogTime)
        // The count goes first so that the reader knows how many UserData records follow, and each
        // element then writes itself with flags 0.
        dest.writeInt(backlogPartakeVoList.size)
        backlogPartakeVoList.forEach {
            it.writeToParcel(dest, 0)
        }

        // A null list writes only 0, while a list writes 1, its size and then its elements, so an
        // empty non-null list writes 1 then 0 and comes back empty rather than null.
        if (customerList != null) {
            dest.writeInt(1)
            dest.writeInt(customerList.size)
            customerList.forEach { it.writeToParcel(dest, 0) }
        } else {
            dest.writeInt(0)
        }

        if (saleChanceList != null) {
            dest.writeInt(1)
            dest.writeInt(saleChanceList.size)
            saleChanceList.forEach { it.writeToParcel(dest, 0) }
        } else {
            dest.writeInt(0)
        }

        if (contractList != null) {
            dest.writeInt(1)
            dest.writeInt(contractList.size)
            contractList.forEach { it.writeToParcel(dest, 0) }
        } else {
            dest.writeInt(0)
        }
        // The scalar fields resume here in the same order that createFromParcel reads them after
        // its list blocks.
        dest.writeInt(createUser)
        dest.writeInt(force)
        dest.writeString(id)
        dest.writeString(tenantId)
        dest.writeInt(relationBusiness)
        dest.writeString(longitude)
        dest.writeString(status)
        dest.writeString(customerId)
        dest.writeString(scene)
        dest.writeString(addr)
    }
}
