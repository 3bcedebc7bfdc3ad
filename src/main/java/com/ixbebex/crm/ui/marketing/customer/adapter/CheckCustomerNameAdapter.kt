/*
 * Binds rows of duplicate-check results, and the single adapter-wide checkType decides which bean
 * fields each row shows. CUSTOMER_NAME and WX rows show the customer name or the WeChat name next
 * to a count. Any other type shows the contact name and also fills the contact-information column.
 * Text longer than eleven characters is cut to eleven characters plus an ellipsis, and empty
 * values show "--". Row taps go to the base adapter's onItemClickListener.
 */
package com.ixbebex.crm.ui.marketing.customer.adapter

import android.view.View
import android.widget.TextView

import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CheckCustomerBean

/**
 * 检查重复客户名称适配器
 */
class CheckCustomerNameAdapter : BaseAdapter<CheckCustomerBean, BaseAdapter.MyViewHolder>() {
    /**
     * 检查类型
     */
    var checkType :String = ""

    override fun onBaseBindViewHolder(
        position: Int,
        bean: CheckCustomerBean,
        viewHolder: MyViewHolder
    ) {
        viewHolder.itemView.apply {
            val tvName = findViewById<TextView>(R.id.tv_contact_information)
            // Visibility is set again on every bind, so the column shows only while checkType is
            // CONTACT.
            tvName.visibility = if (checkType == "CONTACT") View.VISIBLE else View.GONE
            when  (checkType) {
                "CUSTOMER_NAME" -> {
                    val customerName = bean.customerName
                    val realLength = customerName?.length ?: 0
                    // A length from 0 to 11 keeps the name as it is, and a null or empty name
                    // becomes "--". For example, a 15-character name shows its first 11 characters
                    // followed by "...".
                    findViewById<TextView>(R.id.tv_customer_name).text = if (realLength in 0..11) customerName.takeUnless { it.isNullOrEmpty() } ?: "--" else "${customerName?.subSequence(0, 11)}..."
                    // A null or empty sum shows "0".
                    findViewById<TextView>(R.id.tv_number).text =
                        bean.sum.takeIf { !it.isNullOrEmpty() } ?: "0"
                }
                "WX" -> {
                    val wxName = bean.wxName
                    val realLength = wxName?.length ?: 0
                    findViewById<TextView>(R.id.tv_customer_name).text = if (realLength in 0..11) wxName.takeUnless { it.isNullOrEmpty() } ?: "--" else "${wxName?.subSequence(0, 11)}..."
                    findViewById<TextView>(R.id.tv_number).text =
                        bean.sum.takeIf { !it.isNullOrEmpty() } ?: "0"
                }
                else -> {
                    val contactName = bean.contactName
                    val realLength = contactName?.length ?: 0
                    findViewById<TextView>(R.id.tv_customer_name).text = if (realLength in 0..11) contactName.takeUnless { it.isNullOrEmpty() } ?: "--" else "${contactName?.subSequence(0, 11)}..."
                    val contact = bean.contact
                    // The same limit is written the other way round: over 11 characters is cut,
                    // and anything else is kept or becomes "--".
                    findViewById<TextView>(R.id.tv_contact_information).text = if ((contact?.length ?: 0) > 11) "${contact?.subSequence(0, 11)}..." else contact.takeUnless { it.isNullOrEmpty() } ?: "--"
                    findViewById<TextView>(R.id.tv_number).text =
                        bean.sum.takeIf { !it.isNullOrEmpty() } ?: "0"
                }
            }

            setOnClickListener {
                onItemClickListener?.onClick(position)
            }
        }
    }

    override fun initContentView(viewType: Int): Int {
        return R.layout.item_check_customer_name
    }
}
