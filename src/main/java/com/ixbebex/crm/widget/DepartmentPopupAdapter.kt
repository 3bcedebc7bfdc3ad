/*
 * Lists department titles in a RecyclerView and reports the tapped position through
 * onClickListener. Every row except the last shows an arrow and is clickable. The adapter reads
 * the caller's list directly, so changes to that list need the usual RecyclerView notify calls
 * before they appear.
 */
package com.ixbebex.crm.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.DepartmentChildren

class DepartmentPopupAdapter(
    val context: Context,
    val mutableList: MutableList<DepartmentChildren>
) : RecyclerView.Adapter<DepartmentPopupAdapter.DepartmentViewHolder>() {
    /**
     * Receives the position of a tapped enabled row; while null, taps do nothing.
     */
    var onClickListener: ((Int) -> Unit)? = null

    class DepartmentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        val imgArrow = itemView.findViewById<ImageView>(R.id.img_arrow)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DepartmentViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.department_view_holder, parent, false)
        return DepartmentViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mutableList.size
    }

    override fun onBindViewHolder(holder: DepartmentViewHolder, position: Int) {
        // With three items, positions 0 and 1 get the arrow and select_text colour and stay
        // enabled, while position 2 is disabled and has no arrow. Both branches set all three
        // properties because holders are recycled between positions.
        if (position == mutableList.size - 1) {
            holder.imgArrow.visibility = View.GONE
            holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.no_select_text))
            holder.itemView.isEnabled = false
        } else {
            holder.imgArrow.visibility = View.VISIBLE
            holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.select_text))
            holder.itemView.isEnabled = true
        }

        // For a single-entry list, c_222222 replaces the last-item colour, but the row stays
        // disabled.
        if (mutableList.size == 1) {
            holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.c_222222))
        }

        holder.tvTitle.text = mutableList[position].title
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The enabled check keeps taps on the last row from reaching the callback;
                // position is the value given to this bind.
                if (holder.itemView.isEnabled) {
                    onClickListener?.invoke(position)
                }
            }
        })
    }
}
