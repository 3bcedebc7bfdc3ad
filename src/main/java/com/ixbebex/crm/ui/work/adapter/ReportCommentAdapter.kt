/*
 * Lists ReportComment entries in a RecyclerView, with an optional footer view placed after the
 * last comment. The footer exists only after setFooter is called. From then on getItemCount adds
 * one slot and getItemViewType marks position list.size as the footer, which onCreateViewHolder
 * wraps in a FooterViewHolder. Comment rows show the avatar, name, content and a time cut to
 * minutes, and they report long presses through onLongClickListener.
 */
package com.ixbebex.crm.ui.work.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ReportComment
import com.ixbebex.crm.util.Util

class ReportCommentAdapter(var context: Context, var list: MutableList<ReportComment>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_FOOTER = 0 //底部view,特殊view
        const val TYPE_NORMAL = 1
    }

    /**
     * Assign this before any comment row can be long-pressed. Its Boolean result is ignored,
     * because the row always returns false and so leaves the event unconsumed.
     */
    lateinit var onLongClickListener: (View, Int, ReportComment) -> Boolean

    private var mFooterView: View? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // If no footer view has been set, a comment row is inflated instead.
        if (mFooterView != null && viewType == TYPE_FOOTER) {
            return FooterViewHolder(mFooterView!!)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_item_comments_detail, parent, false)
            return CommentsViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        // With three comments and a footer the count is 4, and position 3 is then the footer.
        return if (mFooterView == null) list.size else list.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Position list.size is only reached when a footer adds that extra slot, and with an empty
        // list that is position 0.
        return if (position == list.size) TYPE_FOOTER else TYPE_NORMAL
    }

    @SuppressLint("CheckResult")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val isFooterViewHolder = holder is FooterViewHolder
        if (holder is CommentsViewHolder) {
            val bean = list[position]
            Glide.with(context)
                    .asBitmap()
                    .load(bean.avatar)
                    .circleCrop()
                    .into(holder.sivPortrait)
            holder.tvCurrentReplyName.text = bean.realname
            holder.tvCurrentReplyContent.text = bean.content
            // 时间只显示到分钟
            holder.tvCreateTime.text = if (bean.createTime.length >= 16) ({ bean.createTime.substring(0, 16) }()) else ({ bean.createTime }())
            Util.showClipPopup(context, holder.tvCurrentReplyContent)
            Util.showClipPopup(context, holder.tvAuthorReplyContent)
            // An empty listener keeps the row clickable without doing anything on a tap.
            holder.llRoot.setOnClickListener {  }
            holder.llRoot.setOnLongClickListener {
                // The position and bean are captured at bind time.
                onLongClickListener.invoke(holder.llRoot, position, bean)
                return@setOnLongClickListener false
            }
        }
    }

    fun setFooter(headerView: View) {
        val hadFooter = mFooterView != null
        mFooterView = headerView
        // Replacing a footer refreshes its slot, while the first call inserts a new slot at
        // list.size to match the count getItemCount now returns.
        if (hadFooter) notifyItemChanged(list.size) else notifyItemInserted(list.size)
    }

    /**
     * The footer view passed to setFooter must contain a tvLoadMore view. Without it, the lookup
     * returns null and assigning that to the non-null property throws.
     */
    inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvPublishNumber: TextView = view.findViewById(R.id.tvLoadMore)
    }

    internal class CommentsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var llRoot: LinearLayout = view.findViewById(R.id.llRoot) //根布局

        var sivPortrait: ImageView = view.findViewById(R.id.sivPortrait)
        var tvCurrentReplyName: TextView = view.findViewById(R.id.tvCurrentReplyName)
        var tvCurrentReplyContent: TextView = view.findViewById(R.id.tvCurrentReplyContent)
        var tvCreateTime: TextView = view.findViewById(R.id.tvCreateTime)

        var llAuthorReply: LinearLayout = view.findViewById(R.id.llAuthorReply)
        var tvAuthorReplyContent: TextView = view.findViewById(R.id.tvAuthorReplyContent)
    }
}
