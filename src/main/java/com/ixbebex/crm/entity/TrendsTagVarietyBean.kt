/*
 * Holds one tag-change record as an immutable data class and lets Android carry it between
 * components in a Parcel. writeToParcel writes the thirteen fields in constructor order, and
 * CREATOR.createFromParcel reads them back in that same order with matching types, so the two
 * lists must always be edited together.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

data class TrendsTagVarietyBean(
    val color: String,
    val createBy: String,
    val createTime: Long,
    val customerId: Int,
    val id: Int,
    val operate: String,
    val tagId: String,
    val tagName: String,
    val tenantId: String,
    val trendsId: Int,
    val type: String,
    val updateBy: String,
    val updateTime: Long
) : Parcelable {

    /**
     * Values go in by position with no field names, so any write that is reordered, added or
     * dropped shifts every later read in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(color)
        parcel.writeString(createBy)
        parcel.writeLong(createTime)
        parcel.writeInt(customerId)
        parcel.writeInt(id)
        parcel.writeString(operate)
        parcel.writeString(tagId)
        parcel.writeString(tagName)
        parcel.writeString(tenantId)
        parcel.writeInt(trendsId)
        parcel.writeString(type)
        parcel.writeString(updateBy)
        parcel.writeLong(updateTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TrendsTagVarietyBean> {
        /**
         * Each readString is forced non-null with !!, so a parcel holding a null at any string
         * position throws NullPointerException instead of building the bean.
         */
        override fun createFromParcel(parcel: Parcel): TrendsTagVarietyBean {
            return TrendsTagVarietyBean(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<TrendsTagVarietyBean?> {
            return arrayOfNulls(size)
        }
    }
}
