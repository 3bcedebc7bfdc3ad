/*
 * Binds contact records to list rows showing the contact's name, linked customer name, leader name
 * and one time value. Both the time value and its label are picked from the record's timeType.
 * Tapping a row or its more icon passes the bound position to onClick or onMoreClick. Both
 * callbacks are lateinit, so they must be assigned before the first tap, or the tap throws. The
 * more icon is shown or hidden on every bind from the contact edit and delete permission checks in
 * AllAuthorityUtil.
 */
package com.ixbebex.crm.ui.marketing.customer_contact.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.commonlibrary.base.NoMoreBaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CContact
import com.ixbebex.crm.util.AllAuthorityUtil

/**
 * @description 联系人列表
 */
class CContactListAdapter(context: Context, val source: List<CContact>) :
    NoMoreBaseAdapter<CContactListAdapter.CContactViewHolder>(context) {

    /**
     * Each callback receives the row's position in source.
     */
    lateinit var onClick: ((Int) -> Unit)
    lateinit var onMoreClick: ((Int) -> Unit)
    override fun getBodyItemCount(): Int {
        return source.size
    }

    override fun onBodyCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_item_customer_contact_list, parent, false)
        return CContactViewHolder(view)
    }

    override fun onBodyBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CContactViewHolder) {
            val contact = source[position]
            with(holder) {
                tvCCustomer.text = contact.name
                tvRelevanceCustomer.text = contact.customerName
                tvPrincipal.text = contact.leaderName
                /**
                 *  按时间类型显示时间
                 *  createTime 显示创建时间
                     updateTime 显示最后修改时间
                     其他显示最近跟进时间
                 */
                val timeType = contact.timeType
                // "createTime" shows createTime and "updateTime" shows updateTime; any other value
                // falls through to followUpTime.
                tvCreateTime.text = when (timeType){
                    "createTime" -> {
                        source[position].createTime
                    }
                     "updateTime" -> {
                         source[position].updateTime
                    }else -> {
                        source[position].followUpTime
                    }
                }

                // This match uses the same three cases as the value above, so each label stays
                // paired with its value; a new case has to be added to both.
                tvTimeType.text = when (timeType){
                    "createTime" -> {
                        "创建时间："
                    }
                    "updateTime" -> {
                        "最后修改时间："
                    }else -> {
                        "最近跟进时间："
                    }
                }

            }
            // The listener captures the position given to this bind, and onClick reads it back
            // into source.
            holder.itemView.setOnClickListener {
                onClick.invoke(position)
            }

            // The icon is hidden only when both checks return false; holding either permission
            // shows it.
            if(!AllAuthorityUtil.instant.getContactsEdit.invoke() && !AllAuthorityUtil.instant.getContactsDelete.invoke()){
                holder.imgItemMore.visibility = View.GONE
            }else{
                holder.imgItemMore.visibility = View.VISIBLE
            }
            holder.imgItemMore.setOnClickListener{
                onMoreClick.invoke(position)
            }
        }
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding does not repeat the
     * lookups.
     */
    class CContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvCCustomer: TextView = itemView.findViewById(R.id.tvCustomerItemName)
        val tvRelevanceCustomer: TextView = itemView.findViewById(R.id.tvRelevanceCustomer)
        val tvPrincipal: TextView = itemView.findViewById(R.id.tvPrincipal)
        val tvCreateTime: TextView = itemView.findViewById(R.id.tvCreateTimeCustomer)
        val imgItemMore: ImageView = itemView.findViewById(R.id.imgItemMore)
        val tvTimeType: TextView = itemView.findViewById(R.id.tv_time_type)
    }
}
