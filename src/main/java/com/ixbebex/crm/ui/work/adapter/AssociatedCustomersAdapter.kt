/*
 * Binds each CustomerInfo to a row of the associated-customer list, showing a circle-cropped
 * avatar, the name, the code and a selection mark, and passes taps on the selection icon to
 * onItemClickListener by position.
 */
package com.ixbebex.crm.ui.work.adapter

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomerInfo
import kotlinx.android.synthetic.main.item_associated_customers.view.*

/**
 * 关联客户的列表
 */
class AssociatedCustomersAdapter :
        BaseAdapter<CustomerInfo, BaseAdapter.MyViewHolder>() {

    override fun onBaseBindViewHolder(
            position: Int,
            bean: CustomerInfo,
            viewHolder: MyViewHolder
    ) {
        with(viewHolder.itemView) {
            // The default avatar is shown while the image loads and again if loading fails.
            Glide.with(context)
                    .applyDefaultRequestOptions(
                            RequestOptions.circleCropTransform()
                                    .placeholder(R.mipmap.icon_defult_avatar)
                    )
                    .load(bean.avatar)
                    .error(R.mipmap.icon_defult_avatar)
                    .into(img_user_head)
            tv_change_title.text = bean.name
            tv_change_no.text = "编号：${bean.code}"
            // This only reflects the bean's selected flag; the click below does not change it.
            img_select.isSelected = bean.selected

            img_select.setOnClickListener {
                // Only the bound position is passed on, and nothing happens while
                // onItemClickListener is null.
                onItemClickListener?.onClick(position)
            }
        }
    }

    override fun initContentView(viewType: Int): Int {
        return R.layout.item_associated_customers
    }

}
