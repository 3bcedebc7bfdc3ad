/*
 * Parcelable holder for a target's type, id and name, with targetType defaulting to "DEPART".
 * writeToParcel writes the three strings and Creator reads them back in the same order, so both
 * must change together.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

data class ProductGoodsBean(var targetType: String = "DEPART", var targetId: String, var targetName: String) : Parcelable {
    override fun toString(): String {
        return "ProductGoodsBean(targetType='$targetType', targetId='$targetId', targetName='$targetName')"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(targetType)
        parcel.writeString(targetId)
        parcel.writeString(targetName)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ProductGoodsBean> {
        override fun newArray(size: Int): Array<ProductGoodsBean?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): ProductGoodsBean {
            // The arguments are read by position and match the write order: type, then id, then
            // name. A null string fails its !! check.
            return ProductGoodsBean(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductGoodsBean> = Creator()
    }
}
