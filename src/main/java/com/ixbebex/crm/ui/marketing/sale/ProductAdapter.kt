/*
 * Shows a list of products as RecyclerView rows, built from the sale_change_product_item layout.
 * Each row loads the cover image through GlideUtils, using a placeholder image, and shows the
 * trimmed name, the sell price, the subtotal and the amount, each behind a fixed Chinese label. A
 * tap on a row's select icon passes that row's position to onClick. The caller must assign onClick
 * before any row can be tapped.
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
import com.ixbebex.crm.entity.ProductEntity
import com.ixbebex.crm.util.GlideUtils

class ProductAdapter(val context: Context, val source: List<ProductEntity>) : RecyclerView.Adapter<ProductAdapter.ProductViewHolder>() {
    /**
     * This is lateinit, so a tap on a select icon before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onClick: ((Int) -> Unit)

    class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgCover: ImageView = itemView.findViewById(R.id.imgCover)
        val imgSelect: ImageView = itemView.findViewById(R.id.imgSelect)
        val tvProductName: TextView = itemView.findViewById(R.id.tvProductName)
        val tvProductPrice: TextView = itemView.findViewById(R.id.tvProductPrice)
        val tvTotalPrice: TextView = itemView.findViewById(R.id.tvTotalPrice)
        val tvTotalNum: TextView = itemView.findViewById(R.id.tvTotalNum)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.sale_change_product_item, parent, false)
        return ProductViewHolder(view)
    }

    override fun getItemCount(): Int {
        return source.size
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val entity = source[position]
        GlideUtils.instant.loadImage(entity.conver, holder.imgCover, R.mipmap.icon_product_placeholder)
        // A null name passes null to the TextView, which then shows empty text.
        holder.tvProductName.text = entity.name?.trim()
        val tmpTotal = "小计：" + entity.sumPrice + "元"
        holder.tvTotalPrice.text = tmpTotal
        holder.tvProductPrice.text = "售价：" + entity.sellPrice
        holder.tvTotalNum.text = "数量：" +entity.amount
        // The lambda captures the position from bind time, so onClick gets the index into source
        // as it was when this row was last bound.
        holder.imgSelect.setOnClickListener {
            onClick.invoke(position)
        }
    }
}
