/*
 * Binds a read-only list of ContractProductItem into rows inflated from sale_detail_product_item.
 * Each row shows an image loaded through MoHuGlide, the name, the subtotal, the quantity and the
 * unit price, with Chinese label prefixes. ProductViewHolder looks its views up once per inflated
 * row, so onBindViewHolder only sets values.
 */
package com.ixbebex.crm.ui.marketing.contract.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ContractProductItem
import com.ixbebex.crm.util.MoHuGlide

/**
 * <pre>
 *     desc   : 合同详情 产品信息adapter
 * </pre>
 */
class ContractDetailProductAdapter(val context: Context, val source: List<ContractProductItem>) :
    RecyclerView.Adapter<ContractDetailProductAdapter.ProductViewHolder>() {
    /**
     * Inflated with attachToRoot false so that RecyclerView itself attaches the row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        var view =
            LayoutInflater.from(context).inflate(R.layout.sale_detail_product_item, parent, false)
        return ProductViewHolder(view)
    }

    override fun getItemCount() = source.size

    /**
     * Each value is interpolated as it is, so a null field shows as the text "null" after its
     * label.
     */
    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val productItem = source[position]
        MoHuGlide.getInstance().glideImgNoDefault(context, productItem.images, holder.imgCover)
        holder.tvProductName.text = productItem.name
        holder.tvTotaPrice.text = "小计：${productItem.totalRealPrice}"
        holder.tvTotalNum.text = "数量：${productItem.goodsCount}"
        holder.tvProductPrice.text = "单价：${productItem.sellPrice}"
    }

    class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val imgCover: ImageView = itemView.findViewById(R.id.imgCover)
        val tvProductName: TextView = itemView.findViewById(R.id.tvProductName)
        val tvProductPrice: TextView = itemView.findViewById(R.id.tvProductPrice)
        val tvTotalNum: TextView = itemView.findViewById(R.id.tvTotalNum)
        /**
         * The property name differs from its view id, tvTotalPrice, which carries the subtotal
         * text.
         */
        val tvTotaPrice: TextView = itemView.findViewById(R.id.tvTotalPrice)


    }
}
