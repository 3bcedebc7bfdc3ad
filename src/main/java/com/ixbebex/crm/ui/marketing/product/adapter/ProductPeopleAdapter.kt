/*
 * Binds each UserList entry to a row with a round avatar and a name cut to three characters, using
 * BaseAdapter's per-position convert hook.
 */
package com.ixbebex.crm.ui.marketing.product.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.adapter.BaseHolder
import com.ixbebex.crm.entity.UserList

class ProductPeopleAdapter(
    val context: Context,
    layoutResId: Int,
    val itemDatas: MutableList<UserList>
) : BaseAdapter<UserList>(context, layoutResId, itemDatas, true) {

    override fun convert(holder: BaseHolder, position: Int) {
        val ivPhoto = holder.getView<ImageView>(R.id.ivPhoto)
        val tvName = holder.getView<TextView>(R.id.tvName)
        // The avatar is cropped to a circle, and the default avatar is shown while it loads.
        Glide.with(context).asBitmap()
            .circleCrop()
            .load(itemDatas[position].avatar)
            .placeholder(R.mipmap.icon_defult_avatar)
            .into(ivPhoto)
        // 此处需求字数过长时只显示前三位加...
        if (itemDatas[position].targetName.length > 3) {
            // For example, a five-character name shows its first three characters followed by
            // "...", while a three-character name is shown whole.
            tvName.text = itemDatas[position].targetName.substring(0, 3) + "..."
        } else {
            tvName.text = itemDatas[position].targetName
        }
    }


}
