/*
 * Binds each group member to a row showing portrait, nickname and role label, and opens a profile
 * page when the row is tapped. It reads directly from the list passed in, which the owning screen
 * refills in place and then notifies, so the adapter keeps no copy of its own.
 */
package com.ixbebex.crm.im.acitivty

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.R
import com.ixbebex.crm.im.service.GroupMemberDB
import com.ixbebex.crm.ui.mine.PersonalInformationActivity
import com.ixbebex.crm.util.MoHuGlide

/**
 * 描述: 群成员列表的Adapter
 */
class GroupMemberAdapter(val context: Context, val groupMembers: MutableList<GroupMemberDB>) :
    RecyclerView.Adapter<GroupMemberAdapter.GroupMemberViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupMemberViewHolder {
        return GroupMemberViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.group_member_view_holder,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return groupMembers.size
    }

    override fun onBindViewHolder(holder: GroupMemberViewHolder, position: Int) {
        MoHuGlide.getInstance()
            .glideImgNoDefault(context, groupMembers[position].portraitUri, holder.imgHead)
        holder.tvName.text = groupMembers[position].nickname
        //1为普通成员、2为管理员，3为群主
        if (groupMembers[position].role == 1) {
            // Ordinary members get no label, and the hidden view takes no space in the row.
            holder.tvRole.visibility = View.GONE
        } else {
            holder.tvRole.visibility = View.VISIBLE
            // Any role other than 1 or 2 falls through to the owner label, so 3 or an unexpected
            // value such as 0 both show 群主.
            if (groupMembers[position].role == 2) {
                holder.tvRole.text = "管理员"
            } else {
                holder.tvRole.text = "群主"
            }
        }
        // The tap sends the member's group id under GroupAllPeopleActivity.GROUP_ID and the user
        // id under "USER_ID" as extras of the started Intent.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, PersonalInformationActivity::class.java)
            intent.putExtra(
                GroupAllPeopleActivity.GROUP_ID, groupMembers[position].groupId
            )
            intent.putExtra(
                "USER_ID", groupMembers[position].userId
            )
            context.startActivity(intent)
        }
    }

    /**
     * The three child views are looked up once when the row is inflated, so binding only sets
     * their content.
     */
    class GroupMemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgHead: ImageView = itemView.findViewById(R.id.img_head)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvRole: TextView = itemView.findViewById(R.id.tv_role)
    }

}
