/*
 * Shows one departName per row in item_target_search_user and passes the tapped position to the
 * base adapter's optional onItemClickListener, doing nothing when no listener is set.
 */
package com.ixbebex.crm.adapter

import android.widget.TextView
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.UserSearchBean

class TargetManagerUserAdapter : BaseAdapter<UserSearchBean, BaseAdapter.MyViewHolder>() {

    override fun onBaseBindViewHolder(position: Int, bean: UserSearchBean, viewHolder: MyViewHolder) {
        viewHolder.itemView.run {
            findViewById<TextView>(R.id.tv_title).text = bean.departName
            this.setOnClickListener { onItemClickListener?.onClick(position) }
        }

    }

    override fun initContentView(viewType: Int): Int {
        return R.layout.item_target_search_user
    }

}
