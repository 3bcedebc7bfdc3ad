/*
 * Binds Product rows into the contract product list with a thumbnail, name, sell price, subtotal
 * and quantity. Each row also has a delete icon that reports its position through deleteListener.
 * The BaseAdapter parent supplies mData and the layout, and calls convert for each position.
 */
package com.ixbebex.crm.ui.marketing.contract.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.adapter.BaseHolder
import com.ixbebex.crm.entity.Product
import com.ixbebex.crm.entity.ReceiptForm

/**
 * 合同产品适配器
 */
class ContractProductAdapter(val context: Context, mData: MutableList<Product>) :
    BaseAdapter<Product>(context, R.layout.layout_item_contract_product, mData, true) {

    lateinit var listener: (pos: Int, data: ReceiptForm) -> Unit
    /**
     * Must be assigned before any delete icon is tapped, since the lateinit property throws if it
     * is read unset.
     */
    lateinit var deleteListener: (pos: Int) -> Unit

    override fun convert(holder: BaseHolder, position: Int) {
        val imgLogo = holder.getView(R.id.imgLogo) as ImageView
        val tvName = holder.getView(R.id.tvName) as TextView
        val tvPrice = holder.getView(R.id.tvPrice) as TextView
        val tvTotalPrice = holder.getView(R.id.tvTotalPrice) as TextView
        val tvTotalNum = holder.getView(R.id.tvTotalNum) as TextView
        val imgDelete = holder.getView(R.id.imgDelete) as ImageView

        // Main image options: a center crop with 2-pixel rounded corners.
        val requestOptions = RequestOptions.circleCropTransform()
            .transform(MultiTransformation(CenterCrop(), RoundedCorners(2)))

        // The bundled product placeholder, cropped and rounded the same way, is loaded as a
        // thumbnail so it shows while the main image loads.
        val thumbnailRequest = Glide.with(context).asBitmap().load(R.mipmap.icon_product_placeholder)
            .apply(
                RequestOptions().centerCrop()
                    .transform(
                        MultiTransformation(
                            CenterCrop(),
                            RoundedCorners(2)
                        )
                    )
            )

        // Loads only the first entry of imageList; a null or empty list passes an empty string to
        // Glide instead.
        Glide.with(context).asBitmap().load(if (!mData[position].imageList.isNullOrEmpty()) mData[position].imageList!![0] else "")
            .apply(requestOptions)
            .thumbnail(thumbnailRequest)
            .into(imgLogo)

        // The name is trimmed, and a null name stays null.
        tvName.text = mData[position].name?.trim()
        tvTotalPrice.text = "小计：" + mData[position].total
        tvPrice.text = "售价：" + mData[position].sellPrice
        tvTotalNum.text = "数量：" + mData[position].number
        // The position is captured at bind time, so the listener reports the index this row had
        // when it was last bound.
        imgDelete.setOnClickListener {
            deleteListener.invoke(position)
        }
    }
}
