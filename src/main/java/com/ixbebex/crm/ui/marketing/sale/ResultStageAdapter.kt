/*
 * Renders sale stages as radio-style rows, with optional vertical connector lines between them.
 * The caller fixes showLine at construction. It must assign enable before the first bind, because
 * a notNull delegate throws on read before assignment. It must also assign onClick before any row
 * is tapped. Each bind sets line visibility from the position, the icon from the stage's check
 * flag and enable, and the text colour from both. Every visual property is set on each pass, so
 * recycled holders do not carry over state from another row.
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
import com.ixbebex.crm.entity.SaleStage
import kotlin.properties.Delegates

class ResultStageAdapter(val context: Context, val source: List<SaleStage>, val showLine: Boolean)
    : RecyclerView.Adapter<ResultStageAdapter.AdvanceStageViewHolder>() {
    lateinit var onClick: ((position: Int) -> Unit)
    /**
     * onBindViewHolder reads this for every row, so binding before it is assigned throws
     * IllegalStateException. Changing it later affects only rows that are bound again.
     */
    var enable by Delegates.notNull<Boolean>()

    class AdvanceStageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvStageName: TextView = itemView.findViewById(R.id.tvStageName)
        val imgSelect: ImageView = itemView.findViewById(R.id.imgSelect)
        val topLine: View = itemView.findViewById(R.id.topLine)
        val belowLine: View = itemView.findViewById(R.id.belowLine)
        val bottomLine: View = itemView.findViewById(R.id.bottomLine)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdvanceStageViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.advance_stage_item_view, parent, false)
        return AdvanceStageViewHolder(view)
    }

    override fun getItemCount(): Int {
        return source.size
    }

    override fun onBindViewHolder(holder: AdvanceStageViewHolder, position: Int) {
        val stageEntity = source[position]
        // A disabled row view does not deliver taps to the click listener set on the next line.
        holder.itemView.isEnabled = enable
        holder.itemView.setOnClickListener { onClick.invoke(position) }
        // Both lines are reset to visible before the ends are hidden, because a recycled holder
        // may still hide them. With three stages, row 0 hides the top line, row 2 hides the lower
        // line, and row 1 keeps both. A single stage hides both.
        if (showLine) {
            holder.topLine.visibility = View.VISIBLE
            holder.belowLine.visibility = View.VISIBLE
            if (position == 0) {
                holder.topLine.visibility = View.INVISIBLE
            }
            if (position == source.size - 1) {
                holder.belowLine.visibility = View.INVISIBLE
            }
        } else {
            holder.topLine.visibility = View.INVISIBLE
            holder.belowLine.visibility = View.INVISIBLE
        }
        holder.tvStageName.text = stageEntity.name
        // A checked, enabled row gets radio_but_on with select_text colour. A checked, disabled
        // row gets not_check_zicon, and its colour comes from the check below. An unchecked row
        // gets radio_but with c_222222.
        if (stageEntity.check) {
            if (enable) {
                holder.imgSelect.setImageResource(R.mipmap.radio_but_on)
                holder.tvStageName.setTextColor(ContextCompat.getColor(context, R.color.select_text))
            } else {
                holder.imgSelect.setImageResource(R.mipmap.not_check_zicon)
            }
        } else {
            holder.imgSelect.setImageResource(R.mipmap.radio_but)
            holder.tvStageName.setTextColor(ContextCompat.getColor(context, R.color.c_222222))
        }
        // This runs last, so while disabled every row uses no_select_text, whatever colour the
        // branches above chose.
        if (!enable) {
            holder.tvStageName.setTextColor(ContextCompat.getColor(context, R.color.no_select_text))
        }
    }

}
