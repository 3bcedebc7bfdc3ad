/*
 * Shows the chain of OrganizationInfo levels as a row of titles joined by arrows. The current last
 * level has no arrow and a dimmed colour, while earlier levels show an arrow. The first position
 * always shows a fixed label instead of its departName. A tap reports only the position through
 * onItemClickListener.
 */
package com.ixbebex.crm.ui.marketing.product.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.OrganizationInfo

class DepartmentIndicatorAdapter : BaseAdapter<OrganizationInfo, BaseAdapter.MyViewHolder>() {

    override fun setLayoutParams(l: ViewGroup.LayoutParams?): ViewGroup.LayoutParams? {
        return super.setLayoutParams(
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
    }

    override fun onBaseBindViewHolder(
        position: Int,
        bean: OrganizationInfo,
        viewHolder: MyViewHolder
    ) {
        // The last position hides its arrow and uses no_select_text, and every other position
        // shows the arrow and uses select_text.
        if (position == size() - 1) {
            viewHolder.itemView.findViewById<ImageView>(R.id.img_arrow).visibility = View.GONE
            viewHolder.itemView.findViewById<TextView>(R.id.tv_title)
                .setTextColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.no_select_text))
        } else {
            viewHolder.itemView.findViewById<ImageView>(R.id.img_arrow).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<TextView>(R.id.tv_title)
                .setTextColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.select_text))
        }
        // This runs after the branch above, so a list of one item ends up with c_222222 rather
        // than no_select_text.
        if (size() == 1) {
            viewHolder.itemView.findViewById<TextView>(R.id.tv_title)
                .setTextColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.c_222222))
        }
        viewHolder.itemView.findViewById<TextView>(R.id.tv_title).text =
            if (position == 0) "全公司" else bean.departName

        // The listener gets only the position, so the caller must look up the item in its own
        // list.
        viewHolder.itemView.setOnClickListener {
            onItemClickListener?.onClick(position)
        }
    }

    override fun initContentView(viewType: Int): Int {
        return R.layout.department_view_holder
    }


}
