/*
 * Binds SalesChance items into selectable rows of a shared item layout, showing each name and its
 * code after a label. Views are looked up with findViewById on every bind.
 */
package com.ixbebex.crm.ui.work.adapter

import android.widget.ImageView
import android.widget.TextView
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.SalesChance
import com.ixbebex.crm.widget.TextDrawable

class SelectSalesOpportunityAdapter : BaseAdapter<SalesChance, BaseAdapter.MyViewHolder>() {


    override fun initContentView(viewType: Int): Int {

        return R.layout.item_select_sales_opportunity

    }


    override fun onBaseBindViewHolder(position: Int, bean: SalesChance, viewHolder: MyViewHolder) {

        viewHolder.itemView.findViewById<TextDrawable>(R.id.tv_change_title).text = bean.name
        viewHolder.itemView.findViewById<TextDrawable>(R.id.tv_change_title).setDrawableRight(0)

        val changeNo = "编号:${bean.code}"
        viewHolder.itemView.findViewById<TextView>(R.id.tv_change_no).text = changeNo
        // The select icon forwards only the captured position to onItemClickListener, when set.
        // Its selected state is copied from bean.selected on each bind, so a changed flag shows
        // only after the row is rebound.
        viewHolder.itemView.findViewById<ImageView>(R.id.img_select).setOnClickListener { onItemClickListener?.onClick(position) }
        viewHolder.itemView.findViewById<ImageView>(R.id.img_select).isSelected=bean.selected

    }


}
