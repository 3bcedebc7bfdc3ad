/*
 * Shows toggleable info labels. textArray supplies each label's text and the BooleanArray source
 * holds whether it is selected. A tap flips the flag inside source itself, so the caller's array
 * always holds the current selection. The tap then redraws that item and calls onClick with the
 * position.
 */
package com.ixbebex.crm.ui.card

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.R

class CardShowInfoAdapter(val context: Context, val source: BooleanArray, val textArray: Array<String>) :
    RecyclerView.Adapter<CardShowInfoAdapter.BgViewHolder>() {
    var onClick: ((Int) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BgViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.adapter_card_show_info, null)
        return BgViewHolder(itemView)
    }

    /**
     * The count comes from source, so textArray needs at least as many entries.
     */
    override fun getItemCount(): Int = source.size


    override fun onBindViewHolder(holder: BgViewHolder, position: Int) {
        val content = textArray[position]
        // An empty text hides the label, but the item keeps its click listener.
        if (TextUtils.isEmpty(content)) {
            holder.infoTextView.visibility = View.GONE
        } else {
            holder.infoTextView.visibility = View.VISIBLE
            holder.infoTextView.text = content
            // Selected items get the highlighted background and text color, and the others get the
            // normal ones.
            if (source[position]) {
                holder.infoTextView.setBackgroundResource(R.drawable.card_show_item_bg)
                holder.infoTextView.setTextColor(Color.parseColor("#6069FE"))
            } else {
                holder.infoTextView.setBackgroundResource(R.drawable.card_show_item_normal_bg)
                holder.infoTextView.setTextColor(Color.parseColor("#323232"))
            }
        }

        // Toggle the selection state of this item
        holder.itemView.setOnClickListener {
            source[position] = !source[position]
            notifyItemChanged(position)
            onClick?.invoke(position)
        }

    }


    class BgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val infoTextView: TextView = itemView.findViewById<View>(R.id.info_text)!! as TextView
    }

}
