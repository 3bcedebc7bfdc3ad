/*
 * Lists to-do notices kept in the application-wide CrmApp instance, reading messageNotice, scene
 * and createTime at the same position. Those three lists must therefore stay aligned by index and
 * be at least as long as messageNotice. Rows whose scene is DATE_FORCE_REMIND show an urgent tag
 * that turns grey once the createTime has passed. Taps on the title or content report the row
 * position through onClick.
 */
package com.ixbebex.crm.im.acitivty

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.CrmApp
import com.ixbebex.crm.R

class MessageAdapter(val context: Context) :
    RecyclerView.Adapter<MessageAdapter.MessageItemViewHolder>() {

    /**
     * Must be assigned before any row is tapped, since it is lateinit.
     */
    lateinit var onClick: (Int) -> Unit

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageItemViewHolder {
        return MessageItemViewHolder(
            LayoutInflater.from(context).inflate(R.layout.message_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        // The row count comes from messageNotice alone, but onBindViewHolder also indexes scene
        // and createTime at the same position.
        return CrmApp._isntance.messageNotice.size
    }

    override fun onBindViewHolder(holder: MessageItemViewHolder, position: Int) {
        holder.tvTitle.text = "待办事项"
        holder.tvCnetnt.text = CrmApp._isntance.messageNotice[position]
        // The tag's default background is set on every bind because recycled rows may still carry
        // the grey background of an expired reminder.
        holder.noticeTag.background = ContextCompat.getDrawable(context, R.drawable.notice_tag)
        holder.noticeTag.text = "紧急"
        if (CrmApp._isntance.scene[position] == "DATE_FORCE_REMIND") {
            holder.noticeTag.visibility = View.VISIBLE
            // The createTime string is parsed by DateUtils and compared with the current time. A
            // reminder an hour ahead keeps dark text and the default tag, while one an hour past
            // gets the unselected text colour and the grey tag.
            if (DateUtils.getYMDHMStrToDate(CrmApp._isntance.createTime[position]).time > System.currentTimeMillis()){
                holder.tvCnetnt.setTextColor(ContextCompat.getColor(context,R.color.c_222))
            }else{
                holder.tvCnetnt.setTextColor(ContextCompat.getColor(context,R.color.no_select_text))
                holder.noticeTag.background = ContextCompat.getDrawable(context, R.drawable.notice_tag_gray)
            }
        }else{
            holder.noticeTag.visibility = View.GONE
        }
        // Only the title and content views respond to taps, not the whole row.
        holder.tvTitle.setOnClickListener {
            onClick(position)
        }
        holder.tvCnetnt.setOnClickListener {
            onClick(position)
        }
    }

    class MessageItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        val tvCnetnt = itemView.findViewById<TextView>(R.id.tv_conetnt)
        val linearItem = itemView.findViewById<LinearLayout>(R.id.linear_item)
        val noticeTag = itemView.findViewById<TextView>(R.id.notice_tag)
    }
}
