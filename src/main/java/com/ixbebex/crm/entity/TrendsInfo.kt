/*
 * Carries one page of trend records and their paging counters, and makes both levels Parcelable so
 * they can travel inside Android Parcels. TrendsInfo holds the counters and a list of Record. Each
 * Record holds two TrendsTagVarietyBean lists plus its own display state. Every nullable value is
 * written as an int flag (1 present, 0 null) followed by the value when present. Each Parcel
 * constructor must read values in exactly the order its writeToParcel writes them, so a field
 * added on one side must be added on the other.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

data class TrendsInfo(
    var current: Int? = 0,
    var pages: Int? = 0,
    var total: Long? = 0,
    var size: Long? = 0,
    var records: List<Record?>? = emptyList()
) : Parcelable {
    /**
     * Each flag read decides whether the next value is consumed. A null current was written as a
     * lone 0, so no Int follows it.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readLong() else null,
        if (parcel.readInt() != 0) parcel.readLong() else null,
        if (parcel.readInt() != 0) {
            val temp = parcel.readInt()
            mutableListOf<Record?>().apply {
                for (i in 0 until temp) {
                    // Elements carry their own flags, so null entries keep their places. A present
                    // entry is rebuilt by Record reading onward from the same parcel position.
                    this.add(if (parcel.readInt() != 0) Record.CREATOR.createFromParcel(parcel) else null)
                }
            }
        } else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        current?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        pages?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        total?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        size?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        // A list of [r, null] is written as 1, 2, 1, then r's fields, then 0. A null list is
        // written as a single 0.
        records?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { record ->
                record?.let {
                    parcel.writeInt(1)
                    record.writeToParcel(parcel, 0)
                } ?: parcel.writeInt(0)
            }
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    data class Record(
        var createTime: String? = "",
        var content: String? = "",
        var addTrendsRefVOS: MutableList<TrendsTagVarietyBean>?,
        var removeTrendsRefVOS: MutableList<TrendsTagVarietyBean>?,
        var isOpen: Boolean = false,
        var openText: String? = "全部",
        var itemAddLine: Int? = 1,
        var itemRemoveLine: Int? = 1
    ) : Parcelable {
        /**
         * The tag lists have no per-element flag because their element type is non-null. Strings
         * go through readString and writeString, which carry null themselves.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) {
                val temp = parcel.readInt()
                mutableListOf<TrendsTagVarietyBean>().apply {
                    for (i in 0 until temp) {
                        this.add(TrendsTagVarietyBean.CREATOR.createFromParcel(parcel))
                    }
                }
            } else null,
            if (parcel.readInt() != 0) {
                val temp = parcel.readInt()
                mutableListOf<TrendsTagVarietyBean>().apply {
                    for (i in 0 until temp) {
                        this.add(TrendsTagVarietyBean.CREATOR.createFromParcel(parcel))
                    }
                }
            } else null,
            parcel.readInt() != 0,
            parcel.readString(),
            if (parcel.readInt()!=0) parcel.readInt() else null,
            if (parcel.readInt()!=0) parcel.readInt() else null
        ) {
        }

        /**
         * The write order here is createTime, content, the add list, the remove list, isOpen,
         * openText, itemAddLine, itemRemoveLine. The constructor above reads in this same order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(createTime)
            parcel.writeString(content)
            addTrendsRefVOS?.let {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach { record ->
                    record.writeToParcel(parcel, 0)
                }
            } ?: parcel.writeInt(0)
            removeTrendsRefVOS?.let {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach { record ->
                    record.writeToParcel(parcel, 0)
                }
            } ?: parcel.writeInt(0)
            parcel.writeInt(if (isOpen) 1 else 0)
            parcel.writeString(openText)
            itemAddLine?.let {
                parcel.writeInt(1)
                parcel.writeInt(it)
            }?:parcel.writeInt(0)
            itemRemoveLine?.let {
                parcel.writeInt(1)
                parcel.writeInt(it)
            }?:parcel.writeInt(0)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android finds this creator through the static CREATOR name. newArray returns an array of
         * the requested size filled with nulls.
         */
        companion object CREATOR : Parcelable.Creator<Record> {
            override fun createFromParcel(parcel: Parcel): Record {
                return Record(parcel)
            }

            override fun newArray(size: Int): Array<Record?> {
                return arrayOfNulls(size)
            }
        }


    }

    /**
     * Android rebuilds TrendsInfo through this creator, which passes the parcel to the secondary
     * constructor.
     */
    companion object CREATOR : Parcelable.Creator<TrendsInfo> {
        override fun createFromParcel(parcel: Parcel): TrendsInfo {
            return TrendsInfo(parcel)
        }

        override fun newArray(size: Int): Array<TrendsInfo?> {
            return arrayOfNulls(size)
        }
    }


}
