/*
 * Binds FilterBean rows into item_filter_dialog for a filter list, styled per adapter through
 * public fields that should be set before rows are bound. Each bind lays out the divider, text,
 * selection and sort arrows, and can replace the arrows with one custom icon. A click on a
 * sortable row toggles bean.isSortUp, writes sortDesc onto the bean and passes both to
 * onItemClickListener. Other rows report only the position.
 */
package com.ixbebex.crm.ui.marketing.repayment_plan.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.ui.marketing.repayment_plan.FilterBean
import com.ixbebex.crm.util.DensityUtil

class FilterAdapter : BaseAdapter<FilterBean, BaseAdapter.MyViewHolder>() {
    var textSize = 13f
    /**
     * When true, every row but the last shows view_line; the last row never gets a divider.
     */
    var bottomLineVisible = false
    /**
     * A drawable resource id; 0 means none and keeps the default up/down sort arrows.
     */
    var customizeSelectIcon = 0
    /**
     * Divider inset in dp on both start and end; 15 becomes DensityUtil.dp2px(15) pixels on each
     * side.
     */
    var bottomLineMargin=15
    override fun onBaseBindViewHolder(
        position: Int,
        bean: FilterBean,
        viewHolder: MyViewHolder
    ) {
        viewHolder.itemView.findViewById<View>(R.id.view_line).visibility = (if (bottomLineVisible&&position<itemCount-1) View.VISIBLE else View.GONE)
        var param=viewHolder.itemView.findViewById<View>(R.id.view_line).layoutParams
        (param as  ConstraintLayout.LayoutParams).marginStart= DensityUtil.dp2px(bottomLineMargin)
        param.marginEnd= DensityUtil.dp2px(bottomLineMargin)
        viewHolder.itemView.findViewById<View>(R.id.view_line).layoutParams=param
        viewHolder.itemView.findViewById<TextView>(R.id.tv_content).text = bean.content
        viewHolder.itemView.findViewById<TextView>(R.id.tv_content).isSelected = bean.check
        viewHolder.itemView.findViewById<ImageView>(R.id.img_down).visibility= if (bean.isSortVisible) View.VISIBLE else View.GONE
        viewHolder.itemView.findViewById<ImageView>(R.id.img_up).visibility= if (bean.isSortVisible) View.VISIBLE else View.GONE
        viewHolder.itemView.findViewById<TextView>(R.id.tv_content).textSize = textSize
        // With a custom icon, img_down is hidden and img_up shows that icon. img_up's visibility
        // still follows isSortVisible as set above, so the icon appears only on sort-visible
        // beans.
        if (customizeSelectIcon!=0){
            viewHolder.itemView.findViewById<ImageView>(R.id.img_down).visibility= View.GONE
            viewHolder.itemView.findViewById<ImageView>(R.id.img_up).setImageResource(customizeSelectIcon)
        }else{
            // true lights the up arrow, false the down arrow, and null leaves both unlit.
            when (bean.isSortUp) {
                true -> {
                    viewHolder.itemView.findViewById<ImageView>(R.id.img_up)
                        .setImageResource(R.mipmap.pull_up_on_icon)
                    viewHolder.itemView.findViewById<ImageView>(R.id.img_down)
                        .setImageResource(R.mipmap.pull_down_icon)
                }
                false -> {
                    viewHolder.itemView.findViewById<ImageView>(R.id.img_up)
                        .setImageResource(R.mipmap.pull_up_icon)
                    viewHolder.itemView.findViewById<ImageView>(R.id.img_down)
                        .setImageResource(R.mipmap.pull_down_on_icon)
                }
                else -> {
                    viewHolder.itemView.findViewById<ImageView>(R.id.img_up)
                        .setImageResource(R.mipmap.pull_up_icon)
                    viewHolder.itemView.findViewById<ImageView>(R.id.img_down)
                        .setImageResource(R.mipmap.pull_down_icon)
                }
            }
        }
        viewHolder.itemView.setOnClickListener(View.OnClickListener {
            if (bean.isSortVisibleClick) {
                // null is treated as true before negating. An unsorted row's first click therefore
                // yields false and "Desc", and the next click yields true and "ASC".
                bean.isSortUp = !(bean.isSortUp ?: true)
                bean.sortDesc = when (bean.isSortUp) {
                    false -> {
                        "Desc"
                    }
                    true -> {
                        "ASC"
                    }
                    else -> {
                        ""
                    }
                }
                // Sortable rows pass the new direction string along with the position.
                if (onItemClickListener != null)
                    onItemClickListener!!.onClick(position,bean.sortDesc)
            } else {
                if (onItemClickListener != null)
                    onItemClickListener!!.onClick(position)
            }
        })
    }

    override fun initContentView(viewType: Int): Int {
        return R.layout.item_filter_dialog
    }

}
