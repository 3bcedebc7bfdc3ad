/*
 * Binds contact search results into rows through BaseAdapter's holder lookup, setting only each
 * contact's name text.
 */
package com.ixbebex.crm.ui.marketing.customer_contact.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.adapter.BaseHolder
import com.ixbebex.crm.entity.CContact

/**
 * @description 通用搜索
 */
class CommonSearchAdapter(var context: Context, var layoutRes: Int, mData: MutableList<CContact>) :
    BaseAdapter<CContact>(context, layoutRes, mData, true) {

    var mPosition: Int = -1

    override fun convert(holder: BaseHolder, position: Int) {
        val llRootView: LinearLayout = holder.getView<LinearLayout>(R.id.llRootView)
        val tvName: TextView = holder.getView<TextView>(R.id.tvName)
        val imgSelectedPic: ImageView = holder.getView<ImageView>(R.id.imgSelectedPic)
        // No check flag is read here, so the selection image keeps the visibility set by the row
        // layout.
        tvName.text = mData[position].name
    }
}
