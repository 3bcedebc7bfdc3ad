/*
 * Shows products as rows with a cover image, a selection radio icon, a name and a unit price, and
 * reports row taps by position through onClick. It reads the list it is given without copying it,
 * so the owner changes that list and calls notifyDataSetChanged to refresh. The adapter itself
 * never changes selection state.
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
import com.ixbebex.crm.entity.Product
import com.ixbebex.crm.util.GlideUtils

class AddSaleProductAdapter(val context: Context, val source: List<Product>) :
    RecyclerView.Adapter<AddSaleProductAdapter.AddSaleProductViewHolder>() {
    /**
     * Must be assigned before any row is tapped, otherwise the first click throws because the
     * property is still uninitialized.
     */
    lateinit var onClick: (Int)->Unit

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddSaleProductViewHolder {
        return AddSaleProductViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.sale_product_item, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return source.size
    }

    override fun onBindViewHolder(holder: AddSaleProductViewHolder, position: Int) {
        val product = source[position]
        // Uses only the first image, or an empty path when the product has none; the placeholder
        // resource is passed alongside.
        val picture = if (product.imageList.isNotEmpty()) product.imageList[0] else ""
        GlideUtils.instant.loadImage(picture, holder.imgCover, R.mipmap.icon_product_placeholder)

        // Sets the icon on every bind so a recycled row never keeps a previous product's state.
        if (product.selected)
            holder.imgSelect.setImageResource(R.mipmap.radio_but_on)
        else
            holder.imgSelect.setImageResource(R.mipmap.radio_but)
        holder.tvProductName.text = product.name
        holder.tvProductPrice.text = "单价：${product.price}元"

        holder.itemView.setOnClickListener {
            // Position is captured at bind time, and the owner uses it to index the same list.
            onClick.invoke(position)
        }
    }

    class AddSaleProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgCover: ImageView = itemView.findViewById(R.id.imgCover)
        val imgSelect: ImageView = itemView.findViewById(R.id.imgSelect)
        val tvProductName: TextView = itemView.findViewById(R.id.tv_product_name)
        val tvProductPrice: TextView = itemView.findViewById(R.id.tv_product_price)
    }
}
