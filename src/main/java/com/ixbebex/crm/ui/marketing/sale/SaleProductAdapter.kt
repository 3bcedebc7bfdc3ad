/*
 * Lists the products of a sale in a RecyclerView. It inflates one item layout per holder, loads
 * each product's image through MoHuGlide and fills the name, price, quantity and subtotal labels.
 * The product name is also passed to Util.showClipPopup.
 */
package com.ixbebex.crm.ui.marketing.sale

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.SaleProductItem
import com.ixbebex.crm.util.MoHuGlide
import com.ixbebex.crm.util.Util

/**
 * The list is kept by reference and read at bind time, so the caller must notify the adapter after
 * changing it for the rows to match.
 */
class SaleProductAdapter(val context: Context,
                         val source: MutableList<SaleProductItem>) : RecyclerView.Adapter<SaleProductAdapter.ProductViewHolder>() {



    /**
     * The child views are found once per holder, so binding does not search the view tree again.
     */
    class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val imgCover = itemView.findViewById<ImageView>(R.id.imgCover)
        val tvProductName = itemView.findViewById<TextView>(R.id.tvProductName)
        val tvProductPrice = itemView.findViewById<TextView>(R.id.tvProductPrice)
        val tvTotalPrice = itemView.findViewById<TextView>(R.id.tvTotalPrice)
        val tvTotalNum = itemView.findViewById<TextView>(R.id.tvTotalNum)

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.sale_detail_product_item,parent,false)
        return ProductViewHolder(view)
    }

    override fun getItemCount(): Int {
        return source.size
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val item = source[position]

        MoHuGlide.getInstance().glideImgNoDefault(context, item.images, holder.imgCover)
        holder.tvProductName.text = item.name
        // Labels read "subtotal: …元", "price: …" and "quantity: …"; only the subtotal carries the
        // currency unit.
        holder.tvTotalPrice.text = "小计：${item.subtotal}元"
        holder.tvProductPrice.text = "售价：${item.sellPrice}"
        holder.tvTotalNum.text = "数量：${item.amount}"

        // Called on every bind, so a recycled holder gets the call again for its new item.
        Util.showClipPopup(context,holder.tvProductName)
    }

}
