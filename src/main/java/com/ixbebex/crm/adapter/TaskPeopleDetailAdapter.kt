/*
 * Shows at most the first five users of lists as avatar-and-name rows from
 * layout_itme_task_people. Because getItemCount caps the count at 5, onBindViewHolder only reads
 * indexes 0 to 4 and never the rest of lists.
 */
package com.ixbebex.crm.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixbebex.crm.R
import com.ixbebex.crm.model.UserData

class TaskPeopleDetailAdapter(var context: Context, var lists: MutableList<UserData>, val s: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val inflate = inflater.inflate(R.layout.layout_itme_task_people, parent, false)
        return TaskPeopleViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        // For example, 3 users give 3 rows and 8 users give 5.
        return if (lists.size < 5) {
            lists.size
        } else {
            5
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is TaskPeopleViewHolder) {
            var userData = lists[position]

            Glide.with(context).asBitmap()
                .load(userData.avatar)

                .placeholder(R.mipmap.icon_defult_avatar)
                .circleCrop()
                .into(holder.imgAvatar)
            // A null realname counts as length 0; names over 10 characters show their first 10
            // followed by "...", so a 12-character name loses its last 2.
            if(userData.realname?.length ?: 0 > 10){
                holder.tvUserName.text = "${userData.realname?.substring(0,10)}..."
            }else{
                // A null realname also lands here and leaves the name text empty.
                holder.tvUserName.text = userData.realname
            }
        }
    }

    class TaskPeopleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imgAvatar: ImageView = view.findViewById(R.id.imgAvatar) as ImageView
        var tvUserName: TextView = view.findViewById(R.id.tvUserName) as TextView
    }
}
