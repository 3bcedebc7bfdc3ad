/*
 * Lists ReceivableOrderDetailEntity items in a RecyclerView, one row each. Every row shows the
 * entry code, its amount with a minus sign and a status text. The row count follows the size of
 * the caller's mutable list, and rows have no click handling.
 */
package com.ixbebex.crm.ui.marketing.money.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ReceivableOrderDetailEntity

class RedOrderAdapter(
    val context: Context,
    val source: MutableList<ReceivableOrderDetailEntity>
) :
    RecyclerView.Adapter<RedOrderAdapter.RedOrderViewHolder>() {

    class RedOrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvRedOver = itemView.findViewById<TextView>(R.id.tv_red_code)
        val tvRedMoney = itemView.findViewById<TextView>(R.id.tv_red_money)
        val tvStatus = itemView.findViewById<TextView>(R.id.tv_status)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RedOrderViewHolder {
        return RedOrderViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.red_order_view_holder, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return source.size
    }

    override fun onBindViewHolder(holder: RedOrderViewHolder, position: Int) {
        with(source[position]) {
            // The minus sign is text placed before price, with no numeric conversion; for example,
            // a price of 120.00 is shown as -120.00.
            holder.tvRedMoney.text = "-$price"
            holder.tvRedOver.text = code
            // A null statusStr leaves the status empty instead of printing null.
            holder.tvStatus.text = statusStr?:""

        }
    }
}
