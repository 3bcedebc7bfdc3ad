/*
 * Shows help-center entries by title and adds the xx_yellow right-hand drawable only when
 * recommendFlag is exactly 1. A row tap reports its position through BaseAdapter's listener.
 */
package com.ixbebex.crm.adapter

import com.ixbebex.crm.R
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.entity.HelpCenterBean
import com.ixbebex.crm.widget.TextDrawable

class NewHelpCenterAdapter : BaseAdapter<HelpCenterBean, BaseAdapter.MyViewHolder>() {

    override fun initContentView(viewType: Int): Int {
        return R.layout.item_new_help_center
    }

    override fun onBaseBindViewHolder(position: Int, bean: HelpCenterBean, viewHolder: MyViewHolder) {
        viewHolder.itemView.apply {

            // The listener is set again on every bind, so a recycled row reports its current
            // position.
            setOnClickListener {
                onItemClickListener?.onClick(position)
            }
            findViewById<TextDrawable>(R.id.tv_content).text = bean.title
            findViewById<TextDrawable>(R.id.tv_content).setDrawableRight(if (bean.recommendFlag == 1) R.mipmap.xx_yellow else 0)

        }
    }
}
