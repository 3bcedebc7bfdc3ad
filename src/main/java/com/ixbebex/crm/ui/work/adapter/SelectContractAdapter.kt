/*
 * Binds Contract items into selectable rows that reuse the sales-opportunity item layout. Each row
 * shows the contract name and its code after a label, and the select icon mirrors the item's
 * selected flag.
 */
package com.ixbebex.crm.ui.work.adapter

import android.widget.ImageView
import android.widget.TextView
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Contract
import com.ixbebex.crm.widget.TextDrawable

class SelectContractAdapter : BaseAdapter<Contract, BaseAdapter.MyViewHolder>() {


    override fun initContentView(viewType: Int): Int {

        return R.layout.item_select_sales_opportunity

    }


    override fun onBaseBindViewHolder(position: Int, bean: Contract, viewHolder: MyViewHolder) {

        viewHolder.itemView.findViewById<TextDrawable>(R.id.tv_change_title).text = bean.name
        viewHolder.itemView.findViewById<TextDrawable>(R.id.tv_change_title).setDrawableRight(0)

        val changeNo = "编号:${bean.code}"
        viewHolder.itemView.findViewById<TextView>(R.id.tv_change_no).text = changeNo
        // Tapping the select icon only passes the bound position to onItemClickListener, if one is
        // set. The icon's state comes from bean.selected each time the row is bound.
        viewHolder.itemView.findViewById<ImageView>(R.id.img_select).setOnClickListener { onItemClickListener?.onClick(position) }
        viewHolder.itemView.findViewById<ImageView>(R.id.img_select).isSelected=bean.selected
    }


}
