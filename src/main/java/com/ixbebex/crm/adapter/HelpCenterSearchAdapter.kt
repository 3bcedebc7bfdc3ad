/*
 * Lists search entries from HelpCenterSearchBean.value. Each click reports the row position plus a
 * view id, so the caller can tell removing an entry from choosing it.
 */
package com.ixbebex.crm.adapter

import android.widget.ImageView
import android.widget.TextView

import com.ixbebex.crm.R
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.entity.HelpCenterSearchBean

class HelpCenterSearchAdapter : BaseAdapter<HelpCenterSearchBean, BaseAdapter.MyViewHolder>() {

    override fun initContentView(viewType: Int): Int {
        return R.layout.item_help_center_search
    }


    override fun onBaseBindViewHolder(position: Int, bean: HelpCenterSearchBean, viewHolder: MyViewHolder) {
        viewHolder.itemView.apply {

            findViewById<TextView>(R.id.tv_content).text = bean.value

            // The close icon reports R.id.delete rather than its own id, so the listener must
            // compare against R.id.delete.
            findViewById<ImageView>(R.id.img_close).setOnClickListener {
                onItemClickListener?.onClick(position, R.id.delete)
            }

            // Taps anywhere else on the row report R.id.tv_content.
            setOnClickListener {
                onItemClickListener?.onClick(position, R.id.tv_content)
            }

        }
    }
}
