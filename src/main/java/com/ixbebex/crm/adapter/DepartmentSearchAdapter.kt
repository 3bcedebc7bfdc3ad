/*
 * Binds DepartmentBean search results into rows through BaseAdapter, which takes the layout from
 * initContentView and calls onBaseBindViewHolder for each row.
 */
package com.ixbebex.crm.adapter

import android.widget.ImageView
import android.widget.TextView

import com.ixbebex.crm.R
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.entity.DepartmentBean
import com.ixbebex.crm.util.setImageDrawable

class DepartmentSearchAdapter : BaseAdapter<DepartmentBean, BaseAdapter.MyViewHolder>() {

    override fun initContentView(viewType: Int): Int {
        return R.layout.item_department_search
    }

    override fun onBaseBindViewHolder(position: Int, bean: DepartmentBean, viewHolder: MyViewHolder) {
        viewHolder.itemView.apply {
            // The icon's selected state mirrors bean.isSelect, so its look follows whatever state
            // drawables the layout defines.
            findViewById<ImageView>(R.id.tmp_icon).apply {
                isSelected = bean.isSelect
            }
            findViewById<TextView>(R.id.tv_name).apply {
                text = bean.departName
                // Only a dataType equal to "DEPART" gets the organization icon; every other type
                // passes 0.
                setImageDrawable(if ("DEPART" == bean.dataType)
                    R.mipmap.ib_organization_icon
                else 0)
            }
            // Only the icon reports clicks, not the whole row.
            findViewById<ImageView>(R.id.tmp_icon).setOnClickListener {
                onItemClickListener?.onClick(position)
            }
        }
    }
}
