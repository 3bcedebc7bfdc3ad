/*
 * Binds rule records into item_target_rule rows where the select flag drives both the check image
 * and the text's selected state; taps pass the position to the optional onItemClickListener.
 */
package com.ixbebex.crm.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Record

class TargetRuleAdapter : BaseAdapter<Record, BaseAdapter.MyViewHolder>() {

    override fun onBaseBindViewHolder(position: Int, bean: Record, viewHolder: MyViewHolder) {
        viewHolder.itemView.run {
            findViewById<TextView>(R.id.tv_content).text = bean?.name
            // When a record is not selected, the check image is removed from the layout rather
            // than just hidden.
            findViewById<ImageView>(R.id.img_select).visibility = if(bean.select) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_content).isSelected = bean.select
            this.setOnClickListener { onItemClickListener?.onClick(position) }
        }
    }

    override fun initContentView(viewType: Int): Int {
        return R.layout.item_target_rule
    }

}
