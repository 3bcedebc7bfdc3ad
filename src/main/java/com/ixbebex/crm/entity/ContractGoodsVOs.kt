/*
 * A Parcelable data class written by hand. writeToParcel puts the 14 strings in constructor order,
 * and Creator reads them back in that same order. Adding a field therefore means adding it at the
 * same position in the constructor, writeToParcel and createFromParcel.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * A product line of a contract (Contract.contractGoodsVOs); the same fields as ContractProductItem.
 */
data class ContractGoodsVOs(
    val id: String,
    val contractId: String,
    val goodsId: String,
    val goodsCount: String,
    val unitPrice: String,
    val sellPrice: String,
    val discountRate: String,
    val totalRealPrice: String,
    val cost: String,
    val remark: String,
    val name: String,
    val code: String,
    val goodsUnit: String,
    val images: String
) : Parcelable {

    /**
     * Write order must match the read order in Creator.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(contractId)
        parcel.writeString(goodsId)
        parcel.writeString(goodsCount)
        parcel.writeString(unitPrice)
        parcel.writeString(sellPrice)
        parcel.writeString(discountRate)
        parcel.writeString(totalRealPrice)
        parcel.writeString(cost)
        parcel.writeString(remark)
        parcel.writeString(name)
        parcel.writeString(code)
        parcel.writeString(goodsUnit)
        parcel.writeString(images)
    }

    override fun describeContents(): Int {
        // Returning 0 means the parcel holds no file descriptors.
        return 0
    }

    class Creator : Parcelable.Creator<ContractGoodsVOs> {
        override fun createFromParcel(parcel: Parcel): ContractGoodsVOs {
            // A null read becomes an empty string, so every field comes back non-null.
            return ContractGoodsVOs(
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: ""
            )
        }

        override fun newArray(size: Int): Array<ContractGoodsVOs?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContractGoodsVOs> = Creator()
    }
}
