/*
 * Lists marketing activities in a RecyclerView, one row per MarketItem in source. The holder finds
 * its three text views once at creation. onBindViewHolder fills them from the item at each
 * position, picks the status colour and label, and passes row taps to onClick.
 */
package com.ixbebex.crm.ui.marketing.customer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.crm.R
import com.ixbebex.crm.entity.MarketItem

class ActionListAdapter(
    val context: Context,
    val source: List<MarketItem>
) : RecyclerView.Adapter<ActionListAdapter.ActionViewHolder>() {

    /**
     * Set by the caller to learn which row was tapped. It receives the position given to
     * onBindViewHolder, and taps do nothing while it is null.
     */
    var onClick: ((position: Int) -> Unit)? = null

    override fun getItemCount(): Int {
        return source.size
    }

    override fun onBindViewHolder(holder: ActionViewHolder, position: Int) {
        // Only ACTIVE rows get c_666; every other status, including unknown ones, gets c_999.
        if (source[position].status == "ACTIVE") {
            holder.tvNotice.setTextColor(ContextCompat.getColor(context, R.color.c_666))

        } else {
            holder.tvNotice.setTextColor(ContextCompat.getColor(context, R.color.c_999))
        }
        // A status other than these four sets no label here.
        when(source[position].status) {
            "INVALID" -> holder.tvNotice.text = "未发布"
            "PENDING" -> holder.tvNotice.text = "未开始"
            "ACTIVE" -> holder.tvNotice.text = "进行中"
            "FINISH" -> holder.tvNotice.text = "已结束"
        }
        holder.tvTitle.text = source[position].name
        holder.tvTime.text = "活动时间：${source[position].startTime}~${source[position].endTime}"

        holder.itemView.setOnClickListener {
            onClick?.invoke(position)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionViewHolder {
        return ActionViewHolder(
            LayoutInflater.from(context).inflate(R.layout.action_view_holder,parent, false)
        )
    }

    class ActionViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val tvNotice: TextView = view.findViewById(R.id.tvNotice)
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        val tvTime: TextView = view.findViewById(R.id.tvTime)

    }
}
