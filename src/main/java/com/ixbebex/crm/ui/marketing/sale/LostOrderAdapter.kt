/*
 * Shows the lost-order reasons as a list, marking checked entries and reporting taps by row
 * position to the host. It renders straight from the list it is given, so the host mutates that
 * list and calls notifyDataSetChanged; enable and onClick must both be assigned before rows are
 * bound or tapped.
 */
package com.ixbebex.crm.ui.marketing.sale

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.crm.R
import com.ixbebex.crm.entity.LostReason

import kotlin.properties.Delegates

class LostOrderAdapter(val context: Context,val source:MutableList<LostReason>): RecyclerView.Adapter<LostOrderAdapter.LostOrderViewHolder>() {

    /**
     * Lateinit, so a tap before the host assigns it throws.
     */
    lateinit var onClick:(position:Int)->Unit
    /**
     * The notNull delegate throws if read before being set, and every bind reads it.
     */
    var enable by Delegates.notNull<Boolean>()

    class LostOrderViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        val imgSelect: ImageView = itemView.findViewById(R.id.imgSelect)
        val tvCustomerName: TextView = itemView.findViewById(R.id.tvCustomerName)
        val viewLine: View = itemView.findViewById(R.id.viewLine)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LostOrderViewHolder {
        return LostOrderViewHolder(LayoutInflater.from(context).inflate(R.layout.select_superior_customer_view_holder, parent, false))
    }

    override fun getItemCount() = source.size

    override fun onBindViewHolder(holder: LostOrderViewHolder, position: Int) {
        source[position].let {
            // INVISIBLE rather than GONE keeps the row layout the same whether or not it is
            // checked.
            if (it.check){
                holder.imgSelect.visibility = View.VISIBLE
            }else{
                holder.imgSelect.visibility = View.INVISIBLE
            }

            // Disabled rows get a different check image and greyed text; nothing restores these,
            // since enable is set once per screen.
            if (!enable){
                holder.imgSelect.setImageResource(R.mipmap.hs_check)
                holder.tvCustomerName.setTextColor(ContextCompat.getColor(context, R.color.no_select_text))
            }

            holder.tvCustomerName.text = it.desc
            holder.viewLine.visibility = View.INVISIBLE
            holder.itemView.setEnabled(enable)
            holder.itemView.setOnClickListener {
                // Passes the position captured at bind time, which indexes the host's list.
                onClick.invoke(position)
            }
        }
    }
}
