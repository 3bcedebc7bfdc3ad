/*
 * Makes a product category tree Parcelable. writeToParcel writes a node's fields and then,
 * depth-first, each child, and Creator reads them back in exactly that order to rebuild the tree.
 * Any change to one side must be mirrored on the other. An int flag before the children records
 * whether the list was null, so a null list and an empty list stay distinct after the round trip.
 */
package com.ixbebex.crm.entity

import android.os.Parcel
import android.os.Parcelable

data class ProductClassify(val id: String, val name: String, val parentId: String, val level: Int,
                           val children: List<ProductClassify>?, var selected: Boolean = false) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(parentId)
        parcel.writeInt(level)
        // The layout here is either 1, then the count, then each child, or just 0 when children is
        // null.
        if(children != null) {
            parcel.writeInt(1)
            parcel.writeInt(children.size)
            for(i in children) {
                i.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }

        parcel.writeInt(if(selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ProductClassify>{
        override fun createFromParcel(`in`: Parcel): ProductClassify {
            // The !! requires that these three strings were written non-null, or reading throws.
            val id = `in`.readString()!!
            val name = `in`.readString()!!
            val parendId = `in`.readString()!!
            val level = `in`.readInt()
            var children: List<ProductClassify>? = null
            val hasChild = `in`.readInt() != 0
            if(hasChild) {   //child list is not null
                val size = `in`.readInt()
                val list = ArrayList<ProductClassify>(size)
                repeat(size) {
                    // Each child is read recursively through CREATOR with the same layout
                    // writeToParcel used for it.
                    list.add(CREATOR.createFromParcel(`in`))
                }
                children = list
            }

            val selected = `in`.readInt() != 0
            return ProductClassify(id, name, parendId, level, children, selected)
        }

        override fun newArray(size: Int): Array<ProductClassify?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductClassify> = Creator()
    }
}
