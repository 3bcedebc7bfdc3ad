/*
 * Shows notice titles and publish times in the body section of NoMoreBaseAdapter, which asks
 * separately for the body count, holder creation and binding. Taps are passed on through the
 * optional onClick with the row position.
 */
package com.ixbebex.crm.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.commonlibrary.base.NoMoreBaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.NoticeAnnouncement

class NoticeAnnouncementAdapter(context: Context, val sources: List<NoticeAnnouncement>) : NoMoreBaseAdapter<BaseHolder>(context) {


    /**
     * The body count equals the size of sources, so an empty list gives a body with no rows.
     */
    override fun getBodyItemCount(): Int {
        return sources.size

    }


    override fun onBodyCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val contentView = LayoutInflater.from(context).inflate(R.layout.layout_item_notice_annountcement, parent, false)
        return BaseHolder(contentView)
    }

    override fun onBodyBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Any holder that is not a BaseHolder is skipped and left unbound.
        if (holder is BaseHolder) {
            val source = sources[position]
            holder.containerView.run {
                findViewById<TextView>(R.id.tvName).text = source.title
                findViewById<TextView>(R.id.tvTime).text = source.publishTime
                holder.itemView.setOnClickListener {
                    // onClick is read at tap time, so assigning it after binding still takes
                    // effect, and while it is null a tap does nothing.
                    onClick?.invoke(position)
                }
            }
        }
    }

    var onClick: ((position: Int) -> Unit)? = null
}
