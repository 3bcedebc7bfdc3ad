/*
 * RecyclerView adapter that renders each ItemData as a row with its title and a select marker,
 * styled by the item's check flag. It reports taps as the bound position through onClick, which is
 * lateinit and must be set before the first tap.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ItemData

class CustomSelectBottomPopupAdapter(val source: List<ItemData>, val context: Context) :
    RecyclerView.Adapter<CustomSelectBottomPopupAdapter.CustomSelectBottomPopupViewHolder>() {
    lateinit var onClick: (Int) -> Unit
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomSelectBottomPopupViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.select_superior_customer_view_holder, parent, false)
        return CustomSelectBottomPopupViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Row count tracks source, so an empty list shows no rows.
        return source.size
    }

    override fun onBindViewHolder(holder: CustomSelectBottomPopupViewHolder, position: Int) {
        val data = source[position]
        // Both branches set the visibility and the colour because recycled holders keep the
        // previous row's state.
        if (data.check) {
            holder.imgSelect.visibility = View.VISIBLE
            holder.tvCustomerName.setTextColor(ContextCompat.getColor(context, R.color.select_text))
        } else {
            // INVISIBLE keeps the marker's space, so titles line up across checked and unchecked
            // rows.
            holder.imgSelect.visibility = View.INVISIBLE
            holder.tvCustomerName.setTextColor(ContextCompat.getColor(context, R.color.c_222222))

        }
        holder.tvCustomerName.text = data.title
        // The reported value is the position at bind time, an index into source.
        holder.itemView.setOnClickListener { onClick.invoke(position) }
    }

    class CustomSelectBottomPopupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgSelect: ImageView
        val tvCustomerName: TextView

        init {
            imgSelect = itemView.findViewById(R.id.imgSelect)
            tvCustomerName = itemView.findViewById(R.id.tvCustomerName)
        }
    }
}
