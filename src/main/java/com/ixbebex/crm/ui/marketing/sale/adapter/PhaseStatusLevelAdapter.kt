/*
 * Renders sales phase levels as selectable rows, each showing the level name. Rows whose check
 * flag is set show the status image and the highlight text color. A tap passes the row position to
 * onClick, and the adapter never changes check itself, so the owner updates source and rebinds to
 * move the selection.
 */
package com.ixbebex.crm.ui.marketing.sale.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.SalesPhaseLevel

class PhaseStatusLevelAdapter(
    val context: Context,
    val source: List<SalesPhaseLevel>
) :
    RecyclerView.Adapter<PhaseStatusLevelAdapter.PhaseViewHolder>() {
    /**
     * Must be assigned before the first tap, because reading an unassigned lateinit property
     * throws.
     */
    lateinit var onClick: ((position: Int) -> Unit)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhaseViewHolder =
        PhaseViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.choice_customer_view_holder, parent, false)
        )

    override fun getItemCount(): Int = source.size
    override fun onBindViewHolder(holder: PhaseViewHolder, position: Int) {
        // Both branches set visibility and color because holders are recycled: a holder last bound
        // to a checked item would otherwise keep its icon and color.
        if (source[position].check) {
            holder.imgStatus.visibility = View.VISIBLE
            holder.tvSelect.setTextColor(ContextCompat.getColor(context, R.color.select_text))
        } else {
            holder.imgStatus.visibility = View.GONE
            holder.tvSelect.setTextColor(ContextCompat.getColor(context, R.color.c_222222))
        }
        holder.tvSelect.text = source[position].name
        holder.itemView.setOnClickListener {
            onClick.invoke(position)
        }
    }

    class PhaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSelect: TextView = itemView.findViewById(R.id.tv_select)
        val imgStatus: ImageView = itemView.findViewById(R.id.imgStatus)
        val viewLine: View = itemView.findViewById(R.id.view_line)
    }
}
