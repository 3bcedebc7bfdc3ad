package com.ixbebex.crm.ui.work

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ToDoDetail

/**
 * @Description 待办事项适配器
 */
class ToDoAdapter(val context: Context, val source: List<ToDoDetail>) :
        RecyclerView.Adapter<ToDoAdapter.ToDoViewHolder>() {

    /**
     * When null, row taps are ignored.
     */
    var onClick: ((position: Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToDoViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.to_do_view_holder, parent, false)
        return ToDoViewHolder(v)
    }

    override fun getItemCount(): Int = source.size

    override fun onBindViewHolder(holder: ToDoViewHolder, position: Int) {
        source[position].apply {

            // The date line is the date part, then the weekday from DateUtils, then the time part.
            // backlogTime must contain a space, or the [1] index below throws.
            holder.tvTitle.text = title

            "${backlogTime.split(" ")[0]} ${DateUtils.getYMDHMSStrToWhatDay(backlogTime)} ${backlogTime.split(" ")[1]}".also {
                holder.tvDate.text = it
            }

            // A null realname shows only the label.
            holder.tvCreate.text = "创建人: ${realname ?: ""}"

            // Any force value other than 0 shows the tip icon.
            if (force == 0) {
                holder.imgTip.visibility = View.GONE
            } else {
                holder.imgTip.visibility = View.VISIBLE
            }

            holder.itemView.setOnClickListener {
                // Passes the position captured when this row was bound.
                onClick?.invoke(position)
            }
        }
    }

    class ToDoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val viewState = itemView.findViewById<View>(R.id.view_state)
        val tvTitle = itemView.findViewById<TextView>(io.rong.imkit.R.id.tv_title)
        val tvDate = itemView.findViewById<TextView>(R.id.tv_date)
        val imgTip = itemView.findViewById<ImageView>(R.id.img_tip)
        val tvCreate = itemView.findViewById<TextView>(R.id.tv_create)
    }
}
