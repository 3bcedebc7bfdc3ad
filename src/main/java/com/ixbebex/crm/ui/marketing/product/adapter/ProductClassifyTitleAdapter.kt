/*
 * Shows the ProductClassify levels the user has walked through as a row of titles joined by
 * arrows. The last level has no arrow and a dimmed colour. A single level gets c_222222. tv_title
 * is resolved through the imported io.rong.imkit.R, while the other IDs come from
 * com.ixbebex.crm.R.
 */
package com.ixbebex.crm.ui.marketing.product.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.adapter.BaseHolder
import com.ixbebex.crm.entity.ProductClassify
import io.rong.imkit.R

class ProductClassifyTitleAdapter(val context:Context, layout: Int, mData : MutableList<ProductClassify>) : BaseAdapter<ProductClassify>(context, layout, mData, true) {

    override fun convert(holder: BaseHolder, position: Int) {
        val tvName =  holder.getView<TextView>(R.id.tv_title)
        val imgArrow = holder.getView<ImageView>(com.ixbebex.crm.R.id.img_arrow)
        if (position == mData.size - 1) {
            imgArrow.visibility = View.GONE
            tvName.setTextColor(ContextCompat.getColor(context, com.ixbebex.crm.R.color.no_select_text))
        } else {
            imgArrow.visibility = View.VISIBLE
            tvName.setTextColor(ContextCompat.getColor(context, com.ixbebex.crm.R.color.select_text))
        }
        // This is applied after the last-item branch, so when there is only one item it overrides
        // no_select_text.
        if (mData.size == 1) {
            tvName.setTextColor(ContextCompat.getColor(context, com.ixbebex.crm.R.color.c_222222))
        }
        tvName.text = mData[position].name
    }
}
