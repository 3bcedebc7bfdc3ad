/*
 * Stores one help-center search entry as a Room row in help_center_search_record, and can be
 * passed between Android components through a Parcel using a fixed field order.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room generates id on insert when it is 0; value and timestamp are stored under the columns
 * search_value and create_time.
 */
@Entity(tableName = "help_center_search_record")
data class HelpCenterSearchBean(
    @PrimaryKey(autoGenerate = true) val id: Long,
    @ColumnInfo(name = "search_value") val value: String,
    val userId: String?,
    @ColumnInfo(name = "create_time") val timestamp: Long
): Parcelable{
    companion object CREATOR : Parcelable.Creator<HelpCenterSearchBean> {
        override fun createFromParcel(parcel: Parcel): HelpCenterSearchBean {
            // Reads the fields in writeToParcel's order; only userId may come back null, and a
            // null value makes !! throw.
            return HelpCenterSearchBean(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<HelpCenterSearchBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(value)
        parcel.writeString(userId)
        parcel.writeLong(timestamp)
    }
}
