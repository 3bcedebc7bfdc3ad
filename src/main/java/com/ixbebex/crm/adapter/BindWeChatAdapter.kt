/*
 * Binds WeChatBindInfo entries into item_bind_wechat rows, showing a round avatar, name, remark
 * and a selection mark, and reports a tap on a row by its position to the inherited click
 * listener.
 */
package com.ixbebex.crm.adapter

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.WeChatBindInfo

/**
 * 功能描述: 绑定微信信息适配器 <p>
 */
class BindWeChatAdapter : com.ixbebex.crm.BaseAdapter<WeChatBindInfo, com.ixbebex.crm.BaseAdapter.MyViewHolder>() {
    override fun initContentView(viewType: Int): Int {
        return R.layout.item_bind_wechat;
    }

    override fun onBaseBindViewHolder(position: Int, bean: WeChatBindInfo, viewHolder: com.ixbebex.crm.BaseAdapter.MyViewHolder) {
        val itemView = viewHolder.itemView;
        // The default avatar is shown both while the image loads and if loading fails.
        Glide.with(itemView.context)
            .load(bean.avatar)
            .apply(
                RequestOptions()
                    .circleCrop()
                    .error(R.mipmap.icon_defult_avatar)
                    .placeholder(R.mipmap.icon_defult_avatar)
            )
            .into(itemView.findViewById<ImageView>(R.id.img_user_head));
        // Null name or remark is shown as empty text.
        itemView.findViewById<TextView>(R.id.tv_name).text = bean.name ?: "";
        itemView.findViewById<TextView>(R.id.tv_phone).text = bean.remark ?: "";
        // Only checked == 1 marks the row as selected; every other value leaves it unselected.
        itemView.findViewById<ImageView>(R.id.img_select).isSelected = bean.checked == 1;
        itemView.setOnClickListener {
            onItemClickListener?.onClick(position);
        }
    }
}
