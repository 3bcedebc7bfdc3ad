package com.ixbebex.crm.adapter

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
import com.ixbebex.crm.entity.Comments
import com.ixbebex.crm.entity.ToDoComment
import com.ixbebex.crm.util.Util

class TaskCommentsAdapter(var context: Context, var list: MutableList<ToDoComment>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * TYPE_FOOTER is returned only for position list.size, and every other position is
         * TYPE_NORMAL.
         */
        const val TYPE_FOOTER = 0
        const val TYPE_NORMAL = 1

        /**
         * The legacy task screen lists its Comments with the same rows: the rows read the caller's
         * list through a live view, so its changes show after a notify.
         */
        fun ofTaskComments(context: Context, comments: MutableList<Comments>) =
            TaskCommentsAdapter(context, object : java.util.AbstractList<ToDoComment>() {
                override val size: Int get() = comments.size
                override fun get(index: Int): ToDoComment = comments[index].let {
                    ToDoComment(it.scheduleTaskId, it.comments, it.createTime, "", it.createTime, it.id, it.avatar, it.userId, it.realname)
                }
            })
    }

    private var mFooterView: View? = null


    /**
     * Must be assigned before any row is long-pressed, since reading an unset lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onLongClickListener: (View, Int, ToDoComment) -> Boolean


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (null != mFooterView && viewType == TYPE_FOOTER) {
            return FooterViewHolder(mFooterView!!)
        }
        val inflate = LayoutInflater.from(context).inflate(R.layout.layout_item_comments_detail, parent, false)
        return CommentsViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return if (null == mFooterView)
            list.size
        else
            list.size + 1
    }

    /**
     * With no footer, getItemCount stops at list.size, so position list.size is never requested
     * and TYPE_FOOTER never reaches onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == list.size) TYPE_FOOTER  else TYPE_NORMAL
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FooterViewHolder) {

        } else if (holder is CommentsViewHolder) {
            val comment = list[position]
            if(comment != null){
                Glide.with(context).asBitmap()
                    .load(comment.avatar)
                    .circleCrop()
                    .into(holder.sivPortrait)

                holder.tvCurrentReplyName.text = comment.realname
                holder.tvCurrentReplyContent.text = comment.comments
                if(comment.createTime.length > 14){
                    holder.tvCreateTime.text = comment.createTime.substring(0, 16)
                }else{
                    holder.tvCreateTime.text = comment.createTime
                }

                //复制评论功能
                Util.showClipPopup(context,holder.tvCurrentReplyContent)
                Util.showClipPopup(context,holder.tvAuthorReplyContent)

                // An empty listener still makes the row clickable, because View.setOnClickListener
                // sets it clickable.
                holder.llRoot.setOnClickListener { }

                //长按评论
                holder.llRoot.setOnLongClickListener { it: View ->
                    onLongClickListener.invoke(holder.llRoot, position, comment)
                    // The position handed on is the one captured when the row was bound, and
                    // returning false reports the long press to the view as not consumed.
                    return@setOnLongClickListener false
                }
            }

        }
    }




    /**
     * 添加一个footerView
     *
     * @param headerView
     */
    fun setFooter(headerView: View) {
        // The footer always sits at index list.size: replacing an existing footer refreshes that
        // slot, while the first footer inserts it, so with 3 comments the footer is item 3 either
        // way.
        val hadFooter = mFooterView != null
        mFooterView = headerView
        if (hadFooter) notifyItemChanged(list.size) else notifyItemInserted(list.size)
    }



    inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The view passed to setFooter must contain R.id.tvLoadMore, since the lookup runs as soon
         * as the holder is built.
         */
        var tvPublishNumber: TextView = view.findViewById(R.id.tvLoadMore)
    }

    class CommentsViewHolder (view: View) : RecyclerView.ViewHolder(view){
        var llRoot: LinearLayout = view.findViewById(R.id.llRoot)
        var sivPortrait: ImageView = view.findViewById(R.id.sivPortrait)
        var tvCurrentReplyName: TextView = view.findViewById(R.id.tvCurrentReplyName)
        var tvCurrentReplyContent: TextView = view.findViewById(R.id.tvCurrentReplyContent)
        var tvCreateTime: TextView = view.findViewById(R.id.tvCreateTime)
        var llAuthorReply: LinearLayout = view.findViewById(R.id.llAuthorReply)
        var tvAuthorReplyContent: TextView = view.findViewById(R.id.tvAuthorReplyContent)
    }

}
