/*
 * Shows a list of GroupEntity items in a RecyclerView, each row with a portrait image loaded
 * through MoHuGlide and the group name, and reports row taps by position through the onClick
 * callback.
 */
package com.ixbebex.crm.ui.mine

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.R
import com.ixbebex.crm.im.service.GroupEntity
import com.ixbebex.crm.util.MoHuGlide

class GroupListAdapter(val context: Context, val groupInfo: List<GroupEntity>) : RecyclerView.Adapter<GroupListAdapter.GroupViewHolder>() {
    // 子条目点击事件
    lateinit var onClick: ((Int) -> Unit)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        return GroupViewHolder(LayoutInflater.from(context).inflate(R.layout.group_item_view_holder, parent, false))
    }

    override fun getItemCount() = groupInfo.size

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        MoHuGlide.getInstance().glideImgNoDefault(context, groupInfo[position].portraitUri, holder.groupImg)
        holder.groupName.text = this.groupInfo[position].name
        // Tapping a row calls onClick, which must be assigned before any tap, since an unset
        // lateinit throws UninitializedPropertyAccessException.
        holder.itemView.setOnClickListener {
            onClick(position)
        }
    }

    class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val groupImg: ImageView = itemView.findViewById(R.id.groupImg)
        val groupName: TextView = itemView.findViewById(R.id.group_name)
    }


}
