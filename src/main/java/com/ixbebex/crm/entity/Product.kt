/*
 * Holds one product record (stock, pricing, category, department, staff, image and attachment
 * data) plus per-line selection state such as quantity, discount and selected flag, and turns it
 * into an Android Parcel and back so it can move between components. writeToParcel writes the
 * sixteen leading strings, then each nested list, then the selection fields, images, attachments
 * and flag. Creator.createFromParcel reads that same sequence and passes the values to the
 * constructor by position. A Parcel stores no field names, so both sides must keep the same order
 * and types.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 产品实体
 */
data class Product(

    var id: String = "",//  产品id
    var name: String = "",//  名称
    val code: String = "",//  产品编号
    var barCode: String = "",//  条形码

    val amount: String = "",//  当前库存
    val goodsCategoryId: String = "",//  产品分类ID
    val goodsUnit: String = "",//  单位
    var price: String = "",//  销售价格

    var cost: String = "",//  成本
    val content: String = "",//  产品描述
    val invalid: String = "",//  是否已失效
    var goodsCategory: String = "",//  产品分类

    val createUser: String = "",//  创建人
    val updateTime: String = "",//  更新时间
    val createTime: String = "",//  创建时间
    var annexCount: String = "",//  附件数量

    val departList: List<DepartList> = mutableListOf(),//  部门数据
    val userList: List<UserList> = mutableListOf(),//  员工数据

    var total: String = "0",//  选择数量
    var number: Int = 1,//  折扣或者减免数量
    var discount: String = "100.00",//  折扣
    var sellPrice: String = "",//  售价
    var sumPrice: String = "",//  小计

    var imageList: List<String> = mutableListOf(),//  图片链接
    var annexList: List<EncloseRecords> = mutableListOf(),//  附件列表

    var selected: Boolean = false//  item 是否被选中
) : Parcelable {

    /**
     * Each write here is matched by a read in Creator.createFromParcel at the same position.
     * Adding, removing or reordering a field on only one side shifts every later read onto the
     * wrong bytes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(code)
        parcel.writeString(barCode)
        parcel.writeString(amount)
        parcel.writeString(goodsCategoryId)
        parcel.writeString(goodsUnit)
        parcel.writeString(price)
        parcel.writeString(cost)
        parcel.writeString(content)
        parcel.writeString(invalid)
        parcel.writeString(goodsCategory)
        parcel.writeString(createUser)
        parcel.writeString(updateTime)
        parcel.writeString(createTime)
        parcel.writeString(annexCount)
        // 列表以 数量 + 逐个元素 的形式写入
        parcel.writeInt(departList.size)
        for (depart in departList) {
            depart.writeToParcel(parcel, 0)
        }
        parcel.writeInt(userList.size)
        for (user in userList) {
            user.writeToParcel(parcel, 0)
        }
        parcel.writeString(total)
        // number is written as an Int rather than a String, so the reader must use readInt at this
        // point.
        parcel.writeInt(number)
        parcel.writeString(discount)
        parcel.writeString(sellPrice)
        parcel.writeString(sumPrice)
        // writeStringList writes its own length, which createStringArrayList reads back.
        parcel.writeStringList(imageList)
        parcel.writeInt(annexList.size)
        for (annex in annexList) {
            annex.writeToParcel(parcel, 0)
        }
        // Parcel has no boolean write here, so the flag is stored as 1 or 0 and decoded with != 0.
        parcel.writeInt(if (selected) 1 else 0)
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Product> = Creator()
    }

    class Creator : Parcelable.Creator<Product> {
        override fun createFromParcel(parcel: Parcel): Product {
            // The !! throws a NullPointerException if the parcel holds a null string at this
            // position; the writer only writes the non-null String properties.
            val id = parcel.readString()!!
            val name = parcel.readString()!!
            val code = parcel.readString()!!
            val barCode = parcel.readString()!!
            val amount = parcel.readString()!!
            val goodsCategoryId = parcel.readString()!!
            val goodsUnit = parcel.readString()!!
            val price = parcel.readString()!!
            val cost = parcel.readString()!!
            val content = parcel.readString()!!
            val invalid = parcel.readString()!!
            val goodsCategory = parcel.readString()!!
            val createUser = parcel.readString()!!
            val updateTime = parcel.readString()!!
            val createTime = parcel.readString()!!
            val annexCount = parcel.readString()!!
            // The count written before the list decides how many records are read. For example, a
            // stored 2 runs the loop twice and leaves the parcel positioned at the user-list
            // count.
            var departCount = parcel.readInt()
            val departList = ArrayList<DepartList>(departCount)
            while (departCount != 0) {
                // DepartList records are read through parcelizeCreator, while the writer calls
                // depart.writeToParcel directly; both must agree on the record layout.
                departList.add(parcelizeCreator<DepartList>().createFromParcel(parcel))
                departCount--
            }
            var userCount = parcel.readInt()
            val userList = ArrayList<UserList>(userCount)
            while (userCount != 0) {
                userList.add(UserList.CREATOR.createFromParcel(parcel))
                userCount--
            }
            val total = parcel.readString()!!
            val number = parcel.readInt()
            val discount = parcel.readString()!!
            val sellPrice = parcel.readString()!!
            val sumPrice = parcel.readString()!!
            val imageList = parcel.createStringArrayList()!!
            // This count is kept separate from the annexCount string field read earlier; it is the
            // real number of EncloseRecords entries that follow.
            var annexCountInParcel = parcel.readInt()
            val annexList = ArrayList<EncloseRecords>(annexCountInParcel)
            while (annexCountInParcel != 0) {
                annexList.add(EncloseRecords.CREATOR.createFromParcel(parcel))
                annexCountInParcel--
            }
            val selected = parcel.readInt() != 0
            return Product(
                id, name, code, barCode, amount, goodsCategoryId, goodsUnit, price, cost, content, invalid,
                goodsCategory, createUser, updateTime, createTime, annexCount, departList, userList, total,
                number, discount, sellPrice, sumPrice, imageList, annexList, selected
            )
        }

        /**
         * Returns an array of nulls of the requested size, which Parcel fills when it reads
         * Product arrays.
         */
        override fun newArray(size: Int): Array<Product?> {
            return arrayOfNulls(size)
        }
    }

}
