/*
 * Binds each WeChatCustomer to a row showing its avatar, remark, nickname, user count and a
 * selected or unselected icon taken from its check flag. Row taps go to the owner through onClick
 * with the bound position. The adapter never changes the list itself, so the owner's edits show
 * only after it notifies the adapter.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.crm.R
import com.ixbebex.crm.entity.WeChatCustomer
import com.ixbebex.crm.util.MoHuGlide

class WxRepeatCustomerAdapter(val context: Context, val source: MutableList<WeChatCustomer>) :
    RecyclerView.Adapter<WxRepeatCustomerAdapter.WxRepeatCustomerViewHolder>() {


    /**
     * Must be assigned before any row is tapped. Reading an unassigned lateinit property throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onClick: (position: Int) -> Unit


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WxRepeatCustomerViewHolder {

        val view =
            LayoutInflater.from(context).inflate(R.layout.wx_repeat_customer_view_holder, parent, false)

        return WxRepeatCustomerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return source.size
    }

    override fun onBindViewHolder(holder: WxRepeatCustomerViewHolder, position: Int) {
        val repeatCustomer = source[position]



        MoHuGlide.getInstance().glideImg(context, repeatCustomer.avatar, holder.imgHead, R.mipmap.icon_defult_avatar)

        // A null or empty remark shows "--" after the label.
        if (!repeatCustomer.conRemark.isNullOrEmpty()) {
            holder.tvAlin.text = "备注：${repeatCustomer.conRemark}"
        } else {
            holder.tvAlin.text = "备注：--"
        }

        holder.tvNickname.text = repeatCustomer.nickname
        // Converted to a string, because setText with an Int would be read as a string resource
        // id.
        holder.tvNum.text = repeatCustomer.userCount.toString()

        if (repeatCustomer.check) {
            holder.imgSelect.setImageResource(R.mipmap.icon_add_people_selected)
        } else {
            holder.imgSelect.setImageResource(R.mipmap.icon_add_people_unselected)
        }

        holder.itemView.setOnClickListener {
            // The position is the one captured at bind time. It stays correct because the owner
            // calls notifyDataSetChanged after each change, which rebinds every row.
            onClick(position)
        }

    }


    /**
     * Looks up the row's views once per holder, so rebinding does not search the layout again.
     */
    class WxRepeatCustomerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgSelect: ImageView = itemView.findViewById(R.id.imgSelect)
        val imgHead: ImageView = itemView.findViewById(R.id.img_head)
        val tvNickname: TextView = itemView.findViewById(R.id.tv_nickname)
        val tvAlin: TextView = itemView.findViewById(R.id.tv_alin)
        val tvNum: TextView = itemView.findViewById(R.id.tv_num)

    }
}
