/*
 * Binds department entries for a picker. The selection flag drives the check icon's selected
 * state. When isUser is false, names get an organization icon and unselected rows show an extra
 * marker. Row taps report only the position, and check-icon taps add the tag "SELECT", so the
 * listener can tell opening a department from selecting it.
 */
package com.ixbebex.crm.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.DepartmentChildren
import com.ixbebex.crm.util.setImageDrawable
import kotlinx.android.synthetic.main.item_select_department.view.*

class SelectDepartmentAdapter : BaseAdapter<DepartmentChildren, BaseAdapter.MyViewHolder>() {
    // This is read on every bind, so a change shows only on rows bound afterwards.
    var isUser: Boolean = true
   override fun onBaseBindViewHolder(
        position: Int,
        bean: DepartmentChildren,
        viewHolder: MyViewHolder
    ) {
        viewHolder.itemView.apply {
            tmp_icon.isSelected = bean.isSelect
            tv_name.text = bean.title
            tmp_icon1.visibility = if (!isUser&&!bean.isSelect) View.VISIBLE else View.GONE
            tv_name.setImageDrawable(if (!isUser) R.mipmap.ib_organization_icon else 0)
            setOnClickListener {
                // Taps on an already selected row are dropped. The check icon below still reports
                // them.
                if (bean.isSelect) return@setOnClickListener
                onItemClickListener?.onClick(position)
            }
            tmp_icon.setOnClickListener {
                onItemClickListener?.onClick(position, "SELECT")
            }
        }
    }

    override fun initContentView(viewType: Int): Int {
        return R.layout.item_select_department
    }
}
