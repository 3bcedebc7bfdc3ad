/*
 * Carries a product's name and id and makes it Parcelable by writing the two strings in that
 * order. CREATOR reads them back in the same order, so any new field or change of order needs the
 * matching change in createFromParcel.
 */
package com.ixbebex.crm.model

import android.os.Parcel
import android.os.Parcelable

/**
 * @description  productList
 **/
data class ProductList(val productName: String, val productId: String) : Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    /**
     * 将实体类的数据写入 Parcel 中，在后面的过程中可以利用 CREATOR 创建实体类对象
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(productName)
            writeString(productId)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductList> = object : Parcelable.Creator<ProductList> {
            override fun createFromParcel(parcel: Parcel): ProductList {
                // Both reads use !!, so a parcel holding a null string in either slot throws here.
                return ProductList(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<ProductList?> {
                return arrayOfNulls(size)
            }
        }
    }

}
