/*
 * Lists CustomerPhase items as radio-style rows, optionally joined by connector lines like a
 * vertical timeline. Each bind picks the radio icon from the item's check flag and passes the
 * tapped item to onClick. The adapter never changes check itself, so the caller must update the
 * flags and rebind to move the selection.
 */
package com.ixbebex.crm.ui.marketing.customer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomerPhase

class CustomerPhaseAdapter(val context: Context,val source:List<CustomerPhase>,val showLine:Boolean): RecyclerView.Adapter<CustomerPhaseAdapter.CustomerPhaseViewHolder>() {

    var checkNum:Int = -1
    /**
     * Must be assigned before the first row tap, because reading a lateinit before assignment
     * throws.
     */
    lateinit var onClick:(CustomerPhase)->Unit

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomerPhaseViewHolder {
        return CustomerPhaseViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.advance_stage_item_view,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return source.size
    }

    override fun onBindViewHolder(holder: CustomerPhaseViewHolder, position: Int) {
        val customerPhase = source[position]
        holder.itemView.setOnClickListener {
            onClick.invoke(customerPhase)
        }

        // With three items, row 0 hides its top line, row 2 hides its below line and row 1 shows
        // both, so the line never runs past the ends. A single item matches the first branch and
        // keeps its below line. With showLine false, both lines are hidden on every row.
        if (showLine){
            if (position == 0){
                holder.topLine.visibility = View.INVISIBLE
                holder.belowLine.visibility = View.VISIBLE
            }else if (position == source.size-1){
                holder.topLine.visibility = View.VISIBLE
                holder.belowLine.visibility = View.INVISIBLE
            }else {
                holder.topLine.visibility = View.VISIBLE
                holder.belowLine.visibility = View.VISIBLE
            }
        }else{
            holder.topLine.visibility = View.INVISIBLE
            holder.belowLine.visibility = View.INVISIBLE
        }

        holder.tvStageName.text = customerPhase.name
        if (customerPhase.check) {
            holder.imgSelect.setImageResource(R.mipmap.radio_but_on)

        } else {
            holder.imgSelect.setImageResource(R.mipmap.radio_but)
        }
    }


    class CustomerPhaseViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val tvStageName = itemView.findViewById<TextView>(R.id.tvStageName)
        val imgSelect = itemView.findViewById<ImageView>(R.id.imgSelect)
        val topLine = itemView.findViewById<View>(R.id.topLine)
        val belowLine = itemView.findViewById<View>(R.id.belowLine)
        val bottomLine = itemView.findViewById<View>(R.id.bottomLine)
    }
}
