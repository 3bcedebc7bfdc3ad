/*
 * Binds WeChat customer rows in a search list through the project's BaseAdapter, which calls
 * convert for each position. convert loads the avatar with Glide, shows the nickname and WeChat
 * number, and shows the remark line only when there is a remark. It also picks the add-people icon
 * from the item's check flag, so a toggled check shows up on the next bind.
 */
package com.ixbebex.crm.ui.marketing.customer.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.adapter.BaseHolder
import com.ixbebex.crm.entity.WeChatCustomer

class CWeChatSearchAdapter(var context: Context, var layoutRes: Int, mData: MutableList<WeChatCustomer>) :
    BaseAdapter<WeChatCustomer>(context,layoutRes, mData, true) {
    var  mPosition = -1

    override fun convert(holder: BaseHolder, position: Int) {
        val imgSelectStatus = holder.getView<ImageView>(R.id.imgSelectStatus)
        val imgWeChatHead = holder.getView<ImageView>(R.id.imgWeChatHead)
        val tvWeChatName = holder.getView<TextView>(R.id.tvWeChatName)
        val tvWeChatNo = holder.getView<TextView>(R.id.tvWeChatNo)
        val tvWeChatNick = holder.getView<TextView>(R.id.tvWeChatNick)


        // Glide is tied to the adapter's context, and RoundedCorners(20) gives the avatar a
        // 20-pixel corner radius.
        Glide.with(context)
            .load(mData[position].avatar)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
            .into(imgWeChatHead)

        tvWeChatName.text = mData[position].nickname
        tvWeChatName.visibility = View.VISIBLE




        tvWeChatNo.text = "微信号：${mData[position].wechatNo}"

        // A null or empty remark hides the whole line with GONE, so it takes no space. Otherwise
        // the line is made visible again, which matters for recycled rows, and shows the remark
        // after its label.
        if (mData[position].conRemark != null && mData[position].conRemark!!.isNotEmpty()) {
            tvWeChatNick.visibility = View.VISIBLE
            tvWeChatNick.text = "备注名：${mData[position].conRemark}"
        } else {
            tvWeChatNick.visibility = View.GONE
        }


        if (mData[position].check) {
            imgSelectStatus.setImageResource(R.mipmap.icon_add_people_selected)
        } else {
            imgSelectStatus.setImageResource(R.mipmap.icon_add_people_unselected)
        }


    }


}
