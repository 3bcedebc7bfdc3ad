/*
 * Holds one schedule task as strings, two lists of UserData, two flags and an int, and lets
 * Android pass it through a Parcel. writeToParcel writes the fields in constructor order. Each
 * list is written as a count followed by that many UserData records, and each boolean is written
 * as the int 1 or 0. Creator reads the values back in that same order, so any field added, removed
 * or reordered must change both sides the same way.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable
import com.ixbebex.crm.model.UserData

data class ScheduleTask(
    var id: String = "",
    var content: String = "",
    var startTime: String="",
    var startRemind: String="",
    var endTime: String="",
    var endRemind: String="",
    var status: String="",
    var userId: String="",
    var tenantId: String="",
    var startTimeStr: String="",
    var endTimeStr: String="",
    var repeat: String="",
    var allDay: String="",
    var taskStatus: String = "",
    var participants: MutableList<UserData> = mutableListOf(),
    var principals: MutableList<UserData> = mutableListOf(),
    var principal:Boolean=false,
    var realname:String="",
    var expired: Boolean=false,
    var force:Int=0,
    var completeTimeStr: String = "",
    var updateTime: String=""

): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(content)
        parcel.writeString(startTime)
        parcel.writeString(startRemind)
        parcel.writeString(endTime)
        parcel.writeString(endRemind)
        parcel.writeString(status)
        parcel.writeString(userId)
        parcel.writeString(tenantId)
        parcel.writeString(startTimeStr)
        parcel.writeString(endTimeStr)
        parcel.writeString(repeat)
        parcel.writeString(allDay)
        parcel.writeString(taskStatus)
        // The count must come before the elements, because the reader uses it to know how many
        // UserData records follow. For example, two participants write 2 and then two records.
        parcel.writeInt(participants.size)
        participants.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeInt(principals.size)
        principals.forEach {
            it.writeToParcel(parcel, 0)
        }
        // A Parcel here stores the booleans as ints, and the reader turns any non-zero value back
        // into true.
        parcel.writeInt(if (principal) 1 else 0)
        parcel.writeString(realname)
        parcel.writeInt(if (expired) 1 else 0)
        parcel.writeInt(force)
        parcel.writeString(completeTimeStr)
        parcel.writeString(updateTime)
    }

    class Creator : Parcelable.Creator<ScheduleTask> {
        override fun createFromParcel(parcel: Parcel): ScheduleTask {
            // Arguments are passed by position, so their order must match the write sequence
            // exactly. The `!!` relies on every string field being non-null when written, since
            // all of them are non-null types.
            return ScheduleTask(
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
                mutableListOf<UserData>().apply {
                    // A count of 0 runs no reads and leaves the list empty.
                    repeat(parcel.readInt()) {
                        add(UserData.CREATOR.createFromParcel(parcel))
                    }
                },
                mutableListOf<UserData>().apply {
                    repeat(parcel.readInt()) {
                        add(UserData.CREATOR.createFromParcel(parcel))
                    }
                },
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ScheduleTask?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScheduleTask> = Creator()
    }

}
