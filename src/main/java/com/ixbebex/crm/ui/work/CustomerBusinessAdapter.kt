/*
 * Shows each CustomerBusinessModel as one row that displays its name, inflating
 * layout_item_custom_bottom for each row. A tap reports only the row position through onClick, and
 * the owner maps that position back to a model through source. setList swaps the backing list and
 * redraws every row.
 */
package com.ixbebex.crm.ui.work

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomerBusinessModel

class CustomerBusinessAdapter(val context: Context, var source: List<CustomerBusinessModel>) : RecyclerView.Adapter<CustomerBusinessAdapter.CustomerBusinessViewHolder>() {
    /**
     * When null, taps are ignored. It receives the bound position, not the model.
     */
    var onClick: ((index: Int) -> Unit)? = null

    // Replaces the rows with a newly loaded list (none for null).
    fun setList(list: List<CustomerBusinessModel>?) {
        source = list ?: emptyList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomerBusinessViewHolder {
        return CustomerBusinessViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_custom_bottom, parent, false))
    }

    override fun getItemCount() = source.size

    override fun onBindViewHolder(holder: CustomerBusinessViewHolder, position: Int) {
        holder.tvTitle.text = source[position].name
        holder.itemView.setOnClickListener {
            // The position is captured at bind time. notifyDataSetChanged in setList rebinds the
            // rows, so the index keeps matching the current source.
            onClick?.invoke(position)
        }
    }

    class CustomerBusinessViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
    }
}
