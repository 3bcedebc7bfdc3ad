/*
 * Shows a list of customer levels, one row per level with its name, and reports a tapped row to
 * the owner through onClick with that row's position. The owner keeps the list and decides what a
 * tap means.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomerLevel

class CustomerLevelAdapter(val context: Context, val source: MutableList<CustomerLevel>) :
    RecyclerView.Adapter<CustomerLevelAdapter.ChoiceCustomerViewHolder>() {

    /**
     * Must be assigned before any row is tapped, because reading an unassigned lateinit property
     * throws.
     */
    lateinit var onClick: (Int) -> Unit

    class ChoiceCustomerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSelect: TextView = itemView.findViewById(R.id.tvSelect)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChoiceCustomerViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.choice_customer_wx_view_holder, parent, false)
        return ChoiceCustomerViewHolder(view)
    }

    override fun getItemCount() = source.size

    override fun onBindViewHolder(holder: ChoiceCustomerViewHolder, position: Int) {
        holder.tvSelect.text = source[position].name
        holder.itemView.setOnClickListener {
            onClick(position)
        }
    }


}
