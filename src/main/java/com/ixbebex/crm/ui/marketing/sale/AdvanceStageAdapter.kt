/*
 * Renders a list of SaleStage rows as a vertical stage picker, each with a name, a radio-style
 * icon and connector lines above and below. The caller must assign enable and onClick before the
 * first bind, because both throw if read unset. Each row's text colour is worked out in sequence:
 * first from its position against checkNum, then overridden by the check flag when enabled, then
 * overridden again when disabled.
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

class AdvanceStageAdapter(val context: Context, val source: List<SaleStage>, val showLine:Boolean) : RecyclerView.Adapter<AdvanceStageAdapter.AdvanceStageViewHolder>() {

    /**
     * Rows at positions up to and including this index get the no_select_text colour. The default
     * of -1 puts every row past it, so all start as c_222222.
     */
    var checkNum=-1 //当前阶段
    /**
     * Delegates.notNull throws IllegalStateException if this is read before it is assigned, so it
     * must be set before binding.
     */
    var enable: Boolean by Delegates.notNull()//是否可编辑

    lateinit var onClick: (i: Int) -> Unit


    class AdvanceStageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvStageName = itemView.findViewById<TextView>(R.id.tvStageName)
        val imgSelect = itemView.findViewById<ImageView>(R.id.imgSelect)
        val topLine = itemView.findViewById<View>(R.id.topLine)
        val belowLine = itemView.findViewById<View>(R.id.belowLine)
        val bottomLine = itemView.findViewById<View>(R.id.bottomLine)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdvanceStageViewHolder {
        return AdvanceStageViewHolder(LayoutInflater.from(context).inflate(R.layout.advance_stage_item_view, parent, false))
    }

    override fun getItemCount(): Int {
        return source.size
    }

    override fun onBindViewHolder(holder: AdvanceStageViewHolder, position: Int) {
        val data = source[position]

        holder.itemView.isEnabled=enable

        // The lambda captures the position from bind time, and onClick receives that index.
        holder.itemView.setOnClickListener {
            onClick(position)

        }
        if(showLine ){
            holder.topLine.visibility=View.VISIBLE
            holder.belowLine.visibility=View.VISIBLE
            // Hiding the first row's top line and the last row's bottom line stops the connector
            // running past the list ends. A one-item list hides both.
            if(position==0){
                holder.topLine.visibility=View.INVISIBLE
            }
            if(position ==source.size-1){
                holder.belowLine.visibility=View.INVISIBLE
            }
        }else{
            holder.topLine.visibility=View.INVISIBLE
            holder.belowLine.visibility=View.INVISIBLE
        }

        holder.tvStageName.text = data.name

        // For example, with checkNum=2, positions 0 to 2 get no_select_text and positions 3 and
        // above get c_222222.
        if (position > checkNum) {
            holder.tvStageName.setTextColor(ContextCompat.getColor(context, R.color.c_222222))
        } else {
            holder.tvStageName.setTextColor(ContextCompat.getColor(context, R.color.no_select_text))
        }
        // A checked row in an enabled list gets the on icon and select_text colour, replacing the
        // colour set above. When disabled, it shows not_check_zicon instead.
        if (data.check) {
            if(enable) {
                holder.imgSelect.setImageResource(R.mipmap.radio_but_on)
                holder.tvStageName.setTextColor(ContextCompat.getColor(context, R.color.select_text))
            }else{
                holder.imgSelect.setImageResource(R.mipmap.not_check_zicon)
            }
        } else {
            holder.imgSelect.setImageResource(R.mipmap.radio_but)

        }
        // This runs last, so a disabled list greys every row regardless of the position or check
        // colours above.
        if(!enable){
            holder.tvStageName.setTextColor(ContextCompat.getColor(context, R.color.no_select_text))
        }
    }
}
