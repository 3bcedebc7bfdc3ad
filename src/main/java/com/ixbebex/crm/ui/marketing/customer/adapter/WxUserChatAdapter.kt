/*
 * Renders a list of chat contacts in rows, each pairing one shared customer with the account in
 * that row. Each row shows the account's avatar and name, the customer's avatar, name and remark,
 * and a last-chat time. A WxUserEntity item takes customer details from customer.wechat, and a
 * RecordWeChat item takes them from customer.weworkCustomerVO. The host must assign onClick before
 * any row is tapped.
 */
package com.ixbebex.crm.ui.marketing.customer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomerDetail
import com.ixbebex.crm.entity.RecordWeChat
import com.ixbebex.crm.entity.WxUserEntity
import com.ixbebex.crm.util.MoHuGlide

/**
 * source may hold WxUserEntity or RecordWeChat items; items of any other type get only the
 * customer avatar from the first load in onBindViewHolder.
 */
class WxUserChatAdapter(
    val context: Context,
    val source: MutableList<Any>,
    val customer: CustomerDetail
) : RecyclerView.Adapter<WxUserChatAdapter.WxUserChatViewHolder>() {
    /**
     * Receives the index in source of the tapped row. Being lateinit, tapping a row before it is
     * set throws UninitializedPropertyAccessException.
     */
    lateinit var onClick: (Int) -> Unit
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WxUserChatViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.wx_user_chat_view_holder, parent, false)
        return WxUserChatViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return source.size
    }

    override fun onBindViewHolder(holder: WxUserChatViewHolder, position: Int) {
        // Runs for every item type, so even unmatched items show the customer's WeChat avatar; the
        // RecordWeChat branch then replaces it.
        MoHuGlide.getInstance()
            .glideImg(
                context,
                customer.wechat.avatar,
                holder.imgCustomerHead,
                R.mipmap.icon_defult_avatar
            )
        if (source[position] is WxUserEntity) {
            val entity = source[position] as WxUserEntity
            MoHuGlide.getInstance()
                .glideImg(
                    context,
                    (source[position] as WxUserEntity).avatar,
                    holder.imgSelfHead,
                    R.mipmap.icon_defult_avatar
                )
            MoHuGlide.getInstance()
                .glideImg(
                    context,
                    customer.wechat.avatar,
                    holder.imgCustomerHead,
                    R.mipmap.icon_defult_avatar
                )
            // Rows are recycled, so every text view is reset to its placeholder first; otherwise a
            // field left empty would keep text from the row bound earlier.
            holder.tvCustomerAlign.text = "备注名：--"
            holder.tvCustomerName.text = "--"
            holder.tvSelfName.text = "--"
            holder.tvTime.text = "最近聊天时间：--"

            if (customer.wechat.conRemark.isNotEmpty()) {
                holder.tvCustomerAlign.text = "备注名：${customer.wechat.conRemark}"
            }
            if (customer.wechat.nickname.isNotEmpty()) {
                holder.tvCustomerName.text = customer.wechat.nickname
            }
            if (entity.nickname.isNotEmpty()) {
                holder.tvSelfName.text = entity.nickname
            }
            if (entity.chatTime.isNotEmpty()) {
                holder.tvTime.text = "最近聊天时间：${entity.chatTime}"
            }
            // The lambda captures the position at bind time and reports that index.
            holder.itemView.setOnClickListener {
                onClick(position)
            }
            // Only the exact string "FRIEND" hides the not-friend badge; any other status,
            // including a different case, shows it.
            if (entity.verifyStatus == "FRIEND") {
                holder.imgNoFriend.visibility = View.GONE
            } else {
                holder.imgNoFriend.visibility = View.VISIBLE
            }
        } else if (source[position] is RecordWeChat) {
            val entity = source[position] as RecordWeChat
            MoHuGlide.getInstance()
                .glideImg(
                    context,
                    (source[position] as RecordWeChat).avatar,
                    holder.imgSelfHead,
                    R.mipmap.icon_defult_avatar
                )
            // weworkCustomerVO is nullable, so every field read from it uses safe calls; when it
            // is null the customer's name and remark keep their placeholders.
            MoHuGlide.getInstance()
                .glideImg(
                    context,
                    customer.weworkCustomerVO?.avatar,
                    holder.imgCustomerHead,
                    R.mipmap.icon_defult_avatar
                )
            holder.tvCustomerAlign.text = "备注名：--"
            holder.tvCustomerName.text = "--"
            holder.tvSelfName.text = "--"
            holder.tvTime.text = "最近聊天时间：--"

            if (!customer.weworkCustomerVO?.remark.isNullOrEmpty()) {
                holder.tvCustomerAlign.text = "备注名：${customer.weworkCustomerVO?.remark}"
            }
            if (!customer.weworkCustomerVO?.name.isNullOrEmpty()) {
                holder.tvCustomerName.text = customer.weworkCustomerVO?.name ?: ""
            }
            if (!(entity.name).isNullOrEmpty()) {
                holder.tvSelfName.text = entity.name
            }
            if (!(entity.chatTime).isNullOrEmpty()) {
                holder.tvTime.text = "最近聊天时间：${entity.chatTime}"
            }
            holder.itemView.setOnClickListener {
                onClick(position)
            }
            // Items of this type never show the not-friend badge, whatever their data.
            holder.imgNoFriend.visibility = View.GONE
        }


    }

    /**
     * Looks up the row's views once per inflated layout, so rebinding reuses them without calling
     * findViewById again.
     */
    class WxUserChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgSelfHead: ImageView = itemView.findViewById(R.id.self_head)
        val tvSelfName: TextView = itemView.findViewById(R.id.tv_self_name)
        val imgCustomerHead: ImageView = itemView.findViewById(R.id.customer_head)
        val tvCustomerName: TextView = itemView.findViewById(R.id.tv_customer_name)
        val tvCustomerAlign: TextView = itemView.findViewById(R.id.tv_alin)
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val imgNoFriend: ImageView = itemView.findViewById(R.id.img_no_friend)

    }

}
