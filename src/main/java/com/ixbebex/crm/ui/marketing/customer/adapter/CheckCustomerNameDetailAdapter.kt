/*
 * Binds rows of records found by the duplicate-name check. Each row takes its name, code, creator,
 * principal and update time from a CheckCustomerNameListBean, and row taps go to the base
 * adapter's onItemClickListener.
 */
package com.ixbebex.crm.ui.marketing.customer.adapter

import android.widget.TextView

import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CheckCustomerNameListBean

/**
 * 检查重复客户名称详情适配器
 */
class CheckCustomerNameDetailAdapter : BaseAdapter<CheckCustomerNameListBean, BaseAdapter.MyViewHolder>() {

    override fun onBaseBindViewHolder(
        position: Int,
        bean: CheckCustomerNameListBean,
        viewHolder: MyViewHolder
    ) {
        viewHolder.itemView.apply {
            // Each of these four fields shows "--" when it is null or empty.
            findViewById<TextView>(R.id.tv_name).text = bean.name.takeUnless { it.isNullOrEmpty() } ?: "--"
            findViewById<TextView>(R.id.tv_content_code).text = bean.code.takeUnless { it.isNullOrEmpty() } ?: "--"
            findViewById<TextView>(R.id.tv_content_create_user).text = bean.createUser.takeUnless { it.isNullOrEmpty() } ?: "--"
            findViewById<TextView>(R.id.tv_content_principal).text = bean.leaderName.takeUnless { it.isNullOrEmpty() } ?: "--"
            // createTime is inserted directly, without the "--" fallback used above.
            findViewById<TextView>(R.id.tv_update_time).text = "更新时间：${bean.createTime}"
            setOnClickListener {
                onItemClickListener?.onClick(position)
            }
        }
    }

    /**
     * Every view type uses this same row layout.
     */
    override fun initContentView(viewType: Int): Int {
        return R.layout.item_check_customer_name_detail
    }
}
