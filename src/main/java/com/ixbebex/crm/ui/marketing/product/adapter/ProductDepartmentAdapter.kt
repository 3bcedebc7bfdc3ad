/*
 * Lists OrganizationInfo departments with a selection icon that shows isSelect, plus the name and
 * an always-visible tmp_icon1. It never changes isSelect itself. A tap on the row reports "item"
 * and a tap on the icon reports "select", both through onItemClickListener, so the caller must
 * update the list and rebind.
 */
package com.ixbebex.crm.ui.marketing.product.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.OrganizationInfo

class ProductDepartmentAdapter : com.ixbebex.crm.BaseAdapter<OrganizationInfo, BaseAdapter.MyViewHolder>() {

    override fun onBaseBindViewHolder(
        position: Int,
        bean: OrganizationInfo,
        viewHolder: MyViewHolder
    ) {
        if (bean.isSelect) {
            viewHolder.itemView.findViewById<ImageView>(R.id.tmp_icon).setImageResource(R.mipmap.icon_add_people_selected)
        } else {
            viewHolder.itemView.findViewById<ImageView>(R.id.tmp_icon).setImageResource(R.mipmap.icon_add_people_unselected)
        }

        viewHolder.itemView.findViewById<TextView>(R.id.tv_name).text = bean.departName

        viewHolder.itemView.findViewById<ImageView>(R.id.tmp_icon1).visibility = View.VISIBLE

        viewHolder.itemView.setOnClickListener {
            onItemClickListener?.onClick(position,"item")
        }

        // The icon has its own click handler, so a tap on it reports "select" instead of the row's
        // "item".
        viewHolder.itemView.findViewById<ImageView>(R.id.tmp_icon).setOnClickListener {
            onItemClickListener?.onClick(position,"select")
        }
    }

    override fun initContentView(viewType: Int): Int {
        return R.layout.item_select_organization
    }


}
