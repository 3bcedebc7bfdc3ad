/*
 * Binds a list of plain strings into item_show_bottom_dialog rows, showing each string in
 * tv_content and reporting taps, with both position and string, to the onItemClickListener
 * inherited from BaseAdapter.
 */
package com.ixbebex.crm.adapter

import android.view.View
import android.widget.TextView

import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R

class ShowBottomDialogAdapter : BaseAdapter<String, BaseAdapter.MyViewHolder>() {
    override fun onBaseBindViewHolder(position: Int, bean: String, viewHolder: MyViewHolder) {
        val itemView = viewHolder.itemView
        itemView.findViewById<TextView>(R.id.tv_content).apply {
            text = bean
        }
        // No call is made while onItemClickListener is null.
        itemView.setOnClickListener {
            onItemClickListener?.onClick(position, bean)
        }
    }

    override fun initContentView(viewType: Int): Int {
        return R.layout.item_show_bottom_dialog
    }
}
