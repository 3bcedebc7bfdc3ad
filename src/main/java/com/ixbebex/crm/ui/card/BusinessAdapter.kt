/*
 * Lists Business entries by name, sending taps to onClick with the position and long presses to
 * onLongClick with the position and the pressed view.
 */
package com.ixbebex.crm.ui.card

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Business

class BusinessAdapter(val context: Context, val source: List<Business>) : RecyclerView.Adapter<BusinessAdapter.BussinessViewHolder>() {
    var onClick: ((Int) -> Unit)? = null
    var onLongClick: ((Int, View) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BussinessViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.bussiness_view_holder, parent, false)
        return BussinessViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return source.size
    }

    /**
     * Listeners are set again on every bind, so a recycled holder reports the position it now
     * shows.
     */
    override fun onBindViewHolder(holder: BussinessViewHolder, position: Int) {
        holder.tvTitle.text = source[position].businessName
        holder.itemView.setOnClickListener {
            onClick?.invoke(position)
        }

        holder.itemView.setOnLongClickListener { view ->
            onLongClick?.invoke(position, view)
            // Returning false leaves the long press unconsumed by this listener.
            false
        }
    }

    class BussinessViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle = itemView.findViewById<TextView>(io.rong.imkit.R.id.tv_title)

    }
}
