/*
 * Feeds a grid with member cells followed by up to two action cells, keeping the total within
 * showLimit. The action cells are counted first: actionCount reserves their slots and memberCount
 * fills what is left. getCount, getItem and getView all split positions at memberCount. Clicks go
 * to the listener set through setOnItemClickedListener, and the allow setters and updateListView
 * redraw the grid.
 */
package com.ixbebex.crm.im.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.ixbebex.crm.R
import com.ixbebex.crm.im.service.GroupMemberDB
import com.ixbebex.crm.util.MoHuGlide

/**
 * The member grid of the group detail screen: at most [showLimit] cells, the members first, then
 * the "add" cell and the "remove" cell when they are allowed.
 */
class GridGroupMemberAdapter(private val context: Context, private val showLimit: Int) : BaseAdapter() {

    interface OnItemClickedListener {
        fun onAddOrDeleteMemberClicked(isAddItem: Boolean)

        fun onMemberClicked(groupMember: GroupMemberDB)
    }

    private val members = mutableListOf<GroupMemberDB>()
    private var allowAddMember = false
    private var allowDeleteMember = false
    private var listener: OnItemClickedListener? = null

    fun setAllowAddMember(allow: Boolean) {
        allowAddMember = allow
        notifyDataSetChanged()
    }

    fun setAllowDeleteMember(allow: Boolean) {
        allowDeleteMember = allow
        notifyDataSetChanged()
    }

    fun setOnItemClickedListener(listener: OnItemClickedListener?) {
        this.listener = listener
    }

    /**
     * Copies the elements, so later changes to the caller's list don't show until the next call.
     */
    fun updateListView(list: List<GroupMemberDB>) {
        members.clear()
        members.addAll(list)
        notifyDataSetChanged()
    }

    private val actionCount: Int get() = (if (allowAddMember) 1 else 0) + (if (allowDeleteMember) 1 else 0)

    /**
     * Example: showLimit 10 with both actions allowed leaves 8 member slots, so 15 members show 8;
     * 5 members show all 5, with add and remove at positions 5 and 6.
     */
    private val memberCount: Int get() = minOf(members.size, showLimit - actionCount)

    override fun getCount(): Int = memberCount + actionCount

    /**
     * Action cells have no item, so callers get null for them.
     */
    override fun getItem(position: Int): Any? = if (position < memberCount) members[position] else null

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view may come from either kind of cell, so each branch resets what the other
        // one set.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.grid_group_member_item, parent, false)
        val imgHead = view.findViewById<ImageView>(R.id.img_head)
        val tvName = view.findViewById<TextView>(R.id.tv_name)
        if (position < memberCount) {
            val member = members[position]
            MoHuGlide.getInstance().glideImg(context, member.portraitUri, imgHead, R.drawable.rc_portrait)
            tvName.text = member.nickname
            view.setOnClickListener { listener?.onMemberClicked(member) }
        } else {
            // The add cell comes before the remove cell.
            val isAdd = allowAddMember && position == memberCount
            // Clears a portrait left by a recycled member cell so that the background icon shows.
            imgHead.setImageDrawable(null)
            imgHead.setBackgroundResource(if (isAdd) R.drawable.i12_member_add else R.drawable.i12_member_remove)
            tvName.text = ""
            view.setOnClickListener { listener?.onAddOrDeleteMemberClicked(isAdd) }
            // Returns early, so the background reset below applies to member cells only.
            return view
        }
        // Removes an add or remove icon left by a recycled action cell.
        imgHead.background = null
        return view
    }
}
