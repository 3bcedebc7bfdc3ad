/*
 * Shows help-center results whose text comes from bean.sp, with a right-hand mark on recommended
 * entries. A row tap reports its position through BaseAdapter's listener.
 */
package com.ixbebex.crm.adapter

import com.ixbebex.commonlibrary.control.TextSpannableUtil
import com.ixbebex.crm.R
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.entity.HelpCenterBean
import com.ixbebex.crm.widget.TextDrawable

class HelpCenterSearchResultAdapter : BaseAdapter<HelpCenterBean, BaseAdapter.MyViewHolder>() {

    override fun initContentView(viewType: Int): Int {
        return R.layout.item_help_center_search_result
    }

    override fun onBaseBindViewHolder(position: Int, bean: HelpCenterBean, viewHolder: MyViewHolder) {
        viewHolder.itemView.apply {
            findViewById<TextDrawable>(R.id.tv_content).text = bean.sp
            // Any recommendFlag other than 0 shows xx_yellow. NewHelpCenterAdapter, by contrast,
            // needs exactly 1.
            findViewById<TextDrawable>(R.id.tv_content).setDrawableRight(if (bean.recommendFlag == 0) 0 else R.mipmap.xx_yellow)
            TextSpannableUtil

            setOnClickListener {
                onItemClickListener?.onClick(position)
            }
        }

    }
}
