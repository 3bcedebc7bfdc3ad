/*
 * Supplies the body rows of a NoMoreBaseAdapter from a mutable list of ScheduleTask items, giving
 * it the count, the view holders and the binding. Each row shows the task content and its end
 * time, colored red when the task is expired. It also shows the creator's name, cut to four
 * characters. Tapping a row sends the position and task to the onClick callback.
 */
package com.ixbebex.crm.ui.work.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.commonlibrary.base.NoMoreBaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseHolder
import com.ixbebex.crm.entity.ScheduleTask
import com.ixbebex.crm.util.Util
import kotlinx.android.synthetic.main.layout_item_my_task_list.*

class MyTaskListAdapter(
        context: Context,
        val source: MutableList<ScheduleTask>
) : NoMoreBaseAdapter<BaseHolder>(context) {

    // Assign this before any row can be tapped, because reading an unset lateinit property throws.
    lateinit var onClick: (Int, ScheduleTask) -> Unit

    override fun getBodyItemCount(): Int {
        // The count is read straight from source, so after changing that list the caller must
        // notify the adapter.
        return source.size
    }

    override fun onBodyCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.layout_item_my_task_list, parent, false)
        return BaseHolder(view)
    }

    override fun onBodyBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
    ) {
        // Holders of any other type are left unbound.
        if (holder is BaseHolder) {
            holder.tvTaskContent.text = source[position].content
            holder.tvEndTime.text = "截止时间：${source[position].endTime}"
            Util.showClipPopup(context, holder.tvTaskContent)
            holder.tvEndTime.apply {
                // The color is set in both branches, so a recycled row does not keep the red from
                // an expired task.
                if (source[position].expired) {
                    setTextColor(ContextCompat.getColor(context, R.color.c_FF4038))
                } else {
                    setTextColor(ContextCompat.getColor(context, R.color.c_222))
                }
            }

            val realname = source[position].realname

            // A name such as ABCDEF becomes ABCD..., while a name of four characters or fewer is
            // shown whole.
            if (realname.length > 4) {
                holder.tvCreateUser.text =
                        "创建人：${realname.subSequence(0, 4)}..."
            } else {
                holder.tvCreateUser.text = "创建人：${realname}"
            }

            holder.itemView.setOnClickListener {
                // Both the position and the task lookup use the position from bind time, so the
                // row must be rebound if items shift.
                onClick(position, source[position])
            }
        }
    }

}
