/*
 * Binds each UserData in users to a row of the given layout through BaseAdapter's convert hook,
 * showing the circle-cropped avatar and the real name.
 */
package com.ixbebex.crm.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.ixbebex.crm.R
import com.ixbebex.crm.model.UserData

class TaskPeopleAdapter(val context: Context, layoutId: Int, val users: MutableList<UserData>) : BaseAdapter<UserData>(context, layoutId, users, true) {

    override fun convert(holder: BaseHolder, position: Int) {
        val tvUserName = holder.getView(R.id.tvUserName) as TextView
        val imgAvatar = holder.getView(R.id.imgAvatar) as ImageView

        // The default avatar icon shows while the avatar loads.
        Glide.with(context).asBitmap()
            .load(users[position].avatar)
            .placeholder(R.mipmap.icon_defult_avatar)
            .circleCrop()
            .into(imgAvatar)

        tvUserName.text = users[position].realname

    }
}
