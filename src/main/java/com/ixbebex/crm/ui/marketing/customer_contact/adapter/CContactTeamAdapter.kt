/*
 * Shows team members as rows with a circular avatar and a shortened name, and reports taps through
 * listener. onBindViewHolder loads the avatar from the item's avatar value and cuts the display
 * name to four characters. A tap on the row root sends the position and that member's userId.
 * listener is lateinit, so it must be assigned before any row is tapped.
 */
package com.ixbebex.crm.ui.marketing.customer_contact.adapter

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
import com.ixbebex.crm.model.UserData

class CContactTeamAdapter(var context: Context, var lists: List<UserData>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    lateinit var listener: ((Int, String) -> Unit)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view = LayoutInflater.from(context).inflate(R.layout.layout_item_c_contact_team, parent, false)
        return TeamPeopleViewHolder(view)
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TeamPeopleViewHolder) {
            // Glide shows the default avatar until the image loads and crops it to a circle. The
            // name below keeps its first four characters, so a nine-letter name shows as four
            // letters plus "...". A null name shows as empty text.
            Glide.with(context).asBitmap().load(lists[position].avatar).placeholder(R.mipmap.icon_defult_avatar)
                .circleCrop().into(holder.imgAvatar)
            // 名字超过4个字符时截断显示
            holder.tvName.text =
                if ((lists[position].realname?.length ?: 0) > 4) lists[position].realname?.substring(0, 4) + "..." else lists[position].realname
                    ?: ""
            // The userId is read from lists when the tap happens, using the position captured at
            // bind time.
            holder.llRoot.setOnClickListener { listener.invoke(position, lists[position].userId) }
        }
    }

    /**
     * Holds the row root that takes taps, the avatar image and the name text.
     */
    class TeamPeopleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var llRoot: LinearLayout = view.findViewById(R.id.llRoot)
        var imgAvatar: ImageView = view.findViewById(R.id.imgAvatar)
        var tvName: TextView = view.findViewById(R.id.tvName)
    }

}
