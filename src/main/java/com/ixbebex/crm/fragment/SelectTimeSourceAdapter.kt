/*
 * Binds SelectTimeItem entries to RecyclerView rows that show each item's name, styled as selected
 * or unselected from its isSelect flag, and reports taps by position through onClick.
 */
package com.ixbebex.crm.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.SelectTimeItem

class SelectTimeSourceAdapter(val context: Context, val source: List<SelectTimeItem>) :
    RecyclerView.Adapter<SelectTimeSourceAdapter.CustomerTradeSourceViewHolder>() {
    /**
     * Must be assigned before any row is tapped, since reading an unassigned lateinit property
     * throws UninitializedPropertyAccessException.
     */
    lateinit var onClick:((postion: Int) -> Unit)



    class CustomerTradeSourceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle = itemView.findViewById<TextView>(io.rong.imkit.R.id.tv_title)
        val frameContent = itemView.findViewById<FrameLayout>(R.id.frame_content)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): CustomerTradeSourceViewHolder {
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.customer_trade_source_view_holder, parent, false)
        return CustomerTradeSourceViewHolder(view)
    }

    override fun getItemCount(): Int {
        return source.size
    }

    override fun onBindViewHolder(holder: CustomerTradeSourceViewHolder, position: Int) {
        holder.tvTitle.text = source.get(position).name
        // Both branches set the background and the text colour, so a recycled row never keeps the
        // look of the item it showed before.
        if (source[position].isSelect){
            holder.frameContent.setBackgroundResource(R.drawable.customer_source_dialog_select_bg)
            holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.select_text))
        }else{
            holder.frameContent.setBackgroundResource(R.drawable.customer_source_dialog_bg)
            holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.c_222222))
        }
        // The position passed on is the one captured at bind time. This adapter never changes
        // isSelect itself, so a new selection appears only after the items are updated and the
        // rows re-bound.
        holder.itemView.setOnClickListener {
           onClick?.invoke(position)
        }
    }
}
