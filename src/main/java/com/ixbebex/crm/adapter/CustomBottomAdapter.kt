/*
 * Popup list adapter that shows each ItemData title in a tvTitle row, inflated against the
 * RecyclerView because isParent is true.
 */
package com.ixbebex.crm.adapter

import android.content.Context
import android.widget.TextView

import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ItemData

/**
 * 自定义属性弹窗adapter
 */
class CustomBottomAdapter(val context: Context, layoutRes: Int, val itemDatas: MutableList<ItemData>) : BaseAdapter<ItemData>(context, layoutRes, itemDatas, true) {
    override fun convert(holder: BaseHolder, position: Int) {
        holder.getView<TextView>(R.id.tvTitle).text = itemDatas[position].title

    }

}
