/*
 * Fills a RecyclerView list with one product row per entry of source. Each bound row loads the
 * product's first image with Glide over a rounded placeholder, fills in the name and price, and
 * shows or hides a shelf label from the invalid flag. Taps are passed back as the row's position
 * through onClick, which the owner must assign before any row is tapped.
 */
package com.ixbebex.crm.ui.marketing.product.adapter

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

class ProductListAdapter(context: Context, source: MutableList<Product>) :
    NoMoreBaseAdapter<CContactListAdapter.CContactViewHolder>(context) {
    val source = source
    /**
     * Receives the index into source of the tapped row; because it is lateinit, reading it before
     * it is assigned throws.
     */
    lateinit var onClick: (Int) -> Unit//item点击事件
    lateinit var onMoreClick: (Int) -> Unit//更多点击事件
    override fun getBodyItemCount() = source.size

    override fun onBodyCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ProductListViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_product_list, parent, false))
    }

    override fun onBodyBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ProductListViewHolder) {
            // The first image stands for the product; a null or empty list leaves url empty.
            val url: String = if (source[position].imageList.isNullOrEmpty()) {
                ""
            } else {
                source[position].imageList[0]
            }
            //设置占位图
            val options1 = RequestOptions().
                    centerCrop().
                    transform(MultiTransformation(CenterCrop(), RoundedCorners(6)))
            // Thumbnail request shown in the image view until the real image finishes loading,
            // cropped and rounded the same way so the swap matches.
            val thumbnailBuilder = Glide.with(context)
                .asBitmap()
                .load(R.mipmap.icon_product_placeholder)
                .apply(options1)
            //加载图片
            val options = RequestOptions.circleCropTransform()
                .transform(MultiTransformation(CenterCrop(), RoundedCorners(6)))
            Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(options)
                .thumbnail(thumbnailBuilder)
                .into(holder.imgProductLogo)
            holder.tvProductName.text = source[position].name
            holder.tvProductPrice.text = "单价：${source[position].price}元"
            // The position is captured at bind time, so the callback gets the index this row was
            // last bound with.
            holder.itemView.setOnClickListener { onClick(position) }
            // Only the exact string "0" hides the label; any other value shows it.
            holder.tvShelf.visibility = when (source[position].invalid) {
                "0" -> View.GONE
                else -> View.VISIBLE
            }
        }
    }

    /**
     * Looks up the row's views once per holder so that rebinding does not repeat the searches.
     */
    class ProductListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgProductLogo: ImageView = itemView.findViewById(R.id.imgProductLogo)
        val tvProductName: TextView = itemView.findViewById(R.id.tvProductName)
        val tvProductPrice: TextView = itemView.findViewById(R.id.tvProductPrice)
        val tvShelf: TextView = itemView.findViewById(R.id.tv_shelf)
    }
}
