/*
 * Shows products for selection as the body rows of a `NoMoreBaseAdapter`, each with image, name,
 * unit price and a selected or unselected icon taken from `Product.selected`. Row taps go to the
 * `onClick` lambda with the position and product. The caller decides what selection means. A
 * partial rebind with any payload redraws only the selection icon, so a selection change can be
 * shown without reloading the image or text.
 */
package com.ixbebex.crm.ui.marketing.contract.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.ixbebex.commonlibrary.base.NoMoreBaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Product
import com.ixbebex.crm.ui.marketing.customer_contact.adapter.CContactListAdapter

/**
 * 产品选择
 */
class ProductSelectAdapter(context: Context, val source: MutableList<Product>) :
    NoMoreBaseAdapter<CContactListAdapter.CContactViewHolder>(context) {

    /**
     * Must be assigned before any row is tapped; reading an unassigned lateinit property throws.
     */
    lateinit var onClick: (Int, Product) -> Unit

    override fun getBodyItemCount(): Int {
        return source.size
    }

    override fun onBodyCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ProductListViewHolder(
            LayoutInflater.from(context).inflate(R.layout.layout_item_product_select, parent, false)
        )
    }

    override fun onBodyBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Only `ProductListViewHolder` rows are bound here; any other holder is left untouched.
        if (holder is ProductListViewHolder) {
            // A missing or empty image list gives an empty address, and the placeholder thumbnail
            // covers that row.
            val imgUrl = if (source[position].imageList.isNullOrEmpty()) "" else (source[position].imageList!![0])
            val requestOption =
                RequestOptions.circleCropTransform().transform(MultiTransformation(CenterCrop(), RoundedCorners(6)))

            val placeHolder = Glide
                .with(context)
                .asBitmap()
                .load(R.mipmap.icon_product_placeholder)
                .apply(
                    RequestOptions()
                        .centerCrop()
                        .transform(MultiTransformation(CenterCrop(), RoundedCorners(6)))
                )

            Glide
                .with(context)
                .asBitmap()
                .load(imgUrl)
                .apply(requestOption)
                .thumbnail(placeHolder)
                .into(holder.imgProductLogo)

            holder.tvProductName.text = source[position].name
            holder.tvProductPrice.text = "单价：${source[position].price}" + "元"

            // The icon follows the data flag alone, so changing `selected` and rebinding is enough
            // to update it.
            if (source[position].selected) {
                holder.imgSelectStatus.setImageResource(R.mipmap.icon_add_people_selected)
            } else {
                holder.imgSelectStatus.setImageResource(R.mipmap.icon_add_people_unselected)
            }

            holder.itemView.setOnClickListener {
                // Reports the position captured at bind time together with the product currently
                // stored there.
                onClick(position, source[position])
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        super.onBindViewHolder(holder, position, payloads)

        // An empty payload list falls back to the full two-argument bind. Any non-empty payload,
        // whatever it holds, refreshes only the icon.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            if (holder is ProductListViewHolder) {
                if (source[position].selected) {
                    holder.imgSelectStatus.setImageResource(R.mipmap.icon_add_people_selected)
                } else {
                    holder.imgSelectStatus.setImageResource(R.mipmap.icon_add_people_unselected)
                }
            }
        }
    }

    class ProductListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgProductLogo = itemView.findViewById<ImageView>(R.id.imgProductLogo)
        val tvProductName = itemView.findViewById<TextView>(R.id.tvProductName)
        val tvProductPrice = itemView.findViewById<TextView>(R.id.tvProductPrice)
        val imgSelectStatus = itemView.findViewById<ImageView>(R.id.imgSelectStatus)
    }
}
