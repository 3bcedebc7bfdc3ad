/*
 * Holds a user result made of a product list, a flag, two tokens, a department id, user data and a
 * system time, and flattens it into a Parcel. writeToParcel writes the product count, then each
 * ProductList through its own writeToParcel, then the flag, tokens and department id, the nested
 * UserData and finally the system time. createFromParcel reads back in exactly that order, so the
 * two methods must always change together.
 */
package com.ixbebex.crm.model

import android.os.Parcel
import android.os.Parcelable

data class UserResult(val productList: List<ProductList>, val
showSystemSet: Int, val
    accessToken: String, val
    refreshToken: String, val
    departId: String, val
    userVO: UserData, val
    systemTime: String) : Parcelable  {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * 将实体类的数据写入 Parcel 中，在后面的过程中可以利用 CREATOR 创建实体类对象
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            // The size goes first so the reader knows how many ProductList records follow; for
            // example, 2 products write 2, then name1, id1, name2, id2.
            writeInt(productList.size)
            productList.forEach {
                it.writeToParcel(this, 0)
            }
            writeInt(showSystemSet)
            writeString(accessToken)
            writeString(refreshToken)
            writeString(departId)
            userVO.writeToParcel(this, 0)
            writeString(systemTime)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserResult> = object : Parcelable.Creator<UserResult> {
            override fun createFromParcel(parcel: Parcel): UserResult {
                return with(parcel) {
                    val mutableListOf = mutableListOf<ProductList>()
                    val listSize: Int = readInt()
                    var readInt = listSize
                    // The loop counts down from the stored size, so a size of 0 reads no products
                    // and moves straight on to showSystemSet.
                    while (readInt > 0) {
                        mutableListOf.add(ProductList.CREATOR.createFromParcel(parcel))
                        readInt--
                    }
                    val showSystemSet = readInt()
                    val accessToken = readString()!!
                    val refreshToken = readString()!!
                    val departId = readString()!!
                    // UserData is read through its own CREATOR at the spot where writeToParcel
                    // placed it, between departId and systemTime.
                    val userVO = UserData.CREATOR.createFromParcel(parcel)
                    val systemTime = readString()!!
                    UserResult(mutableListOf, showSystemSet, accessToken, refreshToken, departId, userVO, systemTime)
                }
            }

            override fun newArray(size: Int): Array<UserResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
