/*
 * Shows department names as RecyclerView rows where each row except the last has an arrow, normal
 * text colour and is clickable. The last row is greyed and disabled. Taps go out through
 * onClickListener with the row position, so the caller decides what happens.
 */
package com.ixbebex.crm.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.crm.R
import com.ixbebex.crm.entity.DepartmentInfo

class DepartmentAdapter(val context: Context, val mutableList: List<DepartmentInfo>) : RecyclerView.Adapter<DepartmentAdapter.DepartmentViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DepartmentViewHolder {

        return DepartmentViewHolder(LayoutInflater.from(context).inflate(R.layout.department_view_holder, parent, false))
    }

    override fun getItemCount(): Int {
        return mutableList.size
    }

    override fun onBindViewHolder(holder: DepartmentViewHolder, position: Int) {
        // The final position gets no arrow and cannot be tapped. With one item, that row is both
        // first and last.
        if (position == mutableList.size - 1) {
            holder.imgArrow.visibility = View.GONE
            holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.no_select_text))
            holder.itemView.isEnabled = false
        } else {
            holder.imgArrow.visibility = View.VISIBLE
            holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.select_text))
            holder.itemView.isEnabled = true
        }
        // With a single item, this replaces the grey set above with c_222222, while the row stays
        // disabled.
        if (mutableList.size == 1) {
            holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.c_222222))
        }

        // Names over 8 characters keep only the first 8 plus "...", so a 10-character name shows
        // as 11 characters.
        mutableList[position].departmentName.apply {
            holder.tvTitle.text = if (length > 8) {
                this.substring(0, 8) + "..."
            } else {
                this
            }
        }
        // onClickListener is lateinit, so it must be assigned before any enabled row is tapped, or
        // Kotlin throws UninitializedPropertyAccessException.
        holder.itemView.setOnClickListener {
            onClickListener.invoke(position)
        }

    }

    /**
     * 在外面处理点击事件
     */
    lateinit var onClickListener: (position: Int) -> Unit

    class DepartmentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        val imgArrow = itemView.findViewById<ImageView>(R.id.img_arrow)
    }
}
