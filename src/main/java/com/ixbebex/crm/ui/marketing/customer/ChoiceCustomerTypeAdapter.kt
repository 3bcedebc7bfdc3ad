/*
 * Binds CustomerType entries to rows of the shared choice_customer_view_holder layout and passes a
 * row's position to onClick when it is tapped. A row's look follows the entry's check flag: a
 * checked entry shows the status image in the select_text colour, and any other entry hides the
 * image and uses c_222222. The adapter only reads flags and never writes them, so whoever handles
 * onClick updates the selection.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomerType

class ChoiceCustomerTypeAdapter(
    val context: Context,
    val source: List<CustomerType>
) : RecyclerView.Adapter<ChoiceCustomerTypeAdapter.ChoiceCustomerTypeViewHolder>() {
    /**
     * Must be assigned before any row is tapped; an unset callback throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onClick: (Int) -> Unit
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChoiceCustomerTypeViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.choice_customer_view_holder, parent, false)
        return ChoiceCustomerTypeViewHolder(view)
    }

    override fun getItemCount(): Int {
        return source.size
    }

    override fun onBindViewHolder(holder: ChoiceCustomerTypeViewHolder, position: Int) {
        // Both branches set visibility and colour, because a recycled holder keeps whatever
        // styling it was given last.
        if (source[position].check) {
            holder.imgStatus.visibility = View.VISIBLE
            holder.tvSelect.setTextColor(ContextCompat.getColor(context, R.color.select_text))
        } else {
            holder.imgStatus.visibility = View.GONE
            holder.tvSelect.setTextColor(ContextCompat.getColor(context, R.color.c_222222))

        }
        // The label comes from value, unlike the level and phase adapters, which read name.
        holder.tvSelect.text = source[position].value
        holder.itemView.setOnClickListener {
            onClick.invoke(position)
        }
    }

    class ChoiceCustomerTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSelect = itemView.findViewById<TextView>(R.id.tv_select)
        val imgStatus = itemView.findViewById<ImageView>(R.id.imgStatus)
        val viewLine = itemView.findViewById<View>(R.id.view_line)
    }

}
