/*
 * Shows one editable row per product and writes the user's edits straight back into the Product
 * objects of the list it is given. Each bind fills the image, name and list price, seeds default
 * sale values the first time a product is seen, then attaches fresh watchers for the quantity,
 * sell price and discount fields. The watchers recompute number, sellPrice, discount and sumPrice
 * from the edited field; a discount edit also rewrites the price field, so a pair of local flags
 * keeps the price watcher from reacting to that write. Each holder keeps its current watchers so
 * the next bind can detach them before setting text.
 */
package com.ixbebex.crm.ui.marketing.sale

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Product
import com.ixbebex.crm.util.GlideUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Collections
import java.util.IdentityHashMap

class SetSaleProductAdapter(val context: Context, val source: List<Product>) : RecyclerView.Adapter<SetSaleProductAdapter.SetSaleProductViewHolder>() {

    /**
     * Tracks which products have been seeded by object identity, so two products that compare
     * equal are each seeded, and a rebind after scrolling keeps earlier edits instead of resetting
     * them.
     */
    private val initialized: MutableSet<Product> = Collections.newSetFromMap(IdentityHashMap<Product, Boolean>())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SetSaleProductViewHolder {
        return SetSaleProductViewHolder(LayoutInflater.from(context).inflate(R.layout.set_sale_product_view_holder, parent, false))
    }

    override fun getItemCount(): Int {
        return source.count()
    }

    override fun onBindViewHolder(holder: SetSaleProductViewHolder, position: Int) {
        val product = source[position]
        // A product with no images passes an empty URL along with the placeholder resource.
        val url = if (product.imageList.isEmpty()) "" else product.imageList[0]
        GlideUtils.instant.loadImage(url, holder.imgCover, R.mipmap.icon_product_placeholder)
        holder.tvProductName.text = product.name
        holder.tvProductPrice.text = "单价：" + product.price + "元"

        // The first bind of a product sets the row to list price, discount 100 and quantity 1, and
        // sets sellPrice and sumPrice to the list price.
        if (initialized.add(product)) {
            // Example: list price "12.50" seeds sellPrice "12.50", sumPrice "12.50", number 1 and
            // discount "100".
            product.sellPrice = product.price
            product.sumPrice = product.price
            product.number = 1
            product.discount = "100"
        }
        holder.tvSumPrice.text = "销售小计(元)：${product.sumPrice}"

        // A recycled holder's old watchers still point at its previous product; removing them
        // first keeps the setText calls below from running them.
        holder.numWatcher?.let { holder.editNum.removeTextChangedListener(it) }
        holder.priceWatcher?.let { holder.editPrice.removeTextChangedListener(it) }
        holder.discountWatcher?.let { holder.editDiscount.removeTextChangedListener(it) }
        holder.editPrice.setText(product.sellPrice)
        holder.editDiscount.setText(product.discount)
        holder.editNum.setText(product.number.toString())


        // Keep the price and discount watchers from re-triggering each other
        var editDiscountCanListener = true
        // These flags are local to one bind, so only this row's watchers share them.
        var editPriceCanListener = true
        val numWatcher = object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // A cleared field leaves number and sumPrice as they were.
                if (p0.toString() == "") {
                    return
                }

                var num = BigDecimal(1)
                if (p0.toString() != "") {
                    // Text that does not parse as a number counts as quantity 1.
                    num = p0.toString().toBigDecimalOrNull() ?: BigDecimal(1)
                }

                product.number = num.toInt()

                // Example: sellPrice "12.50" and quantity "3" give sumPrice 37.50.
                val sumPrice = BigDecimal(product.sellPrice).multiply(num).setScale(2, RoundingMode.HALF_DOWN)
                holder.tvSumPrice.text = "销售小计(元)：${sumPrice.toString()}"
                product.sumPrice = sumPrice.toString()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        }
        holder.editNum.addTextChangedListener(numWatcher)
        holder.numWatcher = numWatcher


        val priceWatcher = object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // False only while the discount watcher writes editPrice, so that write does not
                // run this recalculation.
                if (editPriceCanListener) {
                    if (p0.toString() != "") {
                        var price = BigDecimal(1)
                        if (p0.toString() != "") {
                            // Text that does not parse returns at once, leaving the product
                            // unchanged.
                            price = p0.toString().toBigDecimalOrNull() ?: return
                        }

                        product.sellPrice = price.toString()


                        // No rounding here: "9.999" with quantity 2 gives sumPrice 19.998.
                        val sumPrice = price.multiply(BigDecimal(product.number))



                        editDiscountCanListener = false
                        holder.tvSumPrice.text = "销售小计(元)：${sumPrice.toString()}"
                        product.sumPrice = sumPrice.toString()
                    }
                    editDiscountCanListener = true
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        }
        holder.editPrice.addTextChangedListener(priceWatcher)
        holder.priceWatcher = priceWatcher

        val discountWatcher = object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (editDiscountCanListener) {
                    if (p0.toString() != "") {
                        var discount = BigDecimal(1)
                        if (p0.toString() != "") {
                            discount = p0.toString().toBigDecimalOrNull() ?: return
                        }

                        product.discount = discount.toString()

                        // Discount is a percentage of the list price. Example: discount "80" on
                        // list price "12.50" gives 80 × 0.01 × 12.50, rounded to 10.00; quantity 3
                        // then gives sumPrice 30.00.
                        val price = discount.multiply(BigDecimal(0.01)).multiply(BigDecimal(product.price)).setScale(2, RoundingMode.HALF_DOWN)
                        val sumPrice = price.multiply(BigDecimal(product.number))



                        // setText on the next line fires the price watcher right away; with this
                        // flag false that watcher skips its work.
                        editPriceCanListener = false
                        holder.editPrice.setText(price.toString())


                        holder.tvSumPrice.text = "销售小计(元)：${sumPrice.toString()}"
                        product.sumPrice = sumPrice.toString()
                        // Because the price watcher was skipped, sellPrice for a discount edit is
                        // stored only here.
                        product.sellPrice = price.toString()
                    }
                    // Reset on every pass, including an empty field, so later user edits to the
                    // price are handled again.
                    editPriceCanListener = true
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        }
        holder.editDiscount.addTextChangedListener(discountWatcher)
        holder.discountWatcher = discountWatcher
    }

    class SetSaleProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgCover: ImageView = itemView.findViewById(R.id.imgCover)
        val tvProductName: TextView = itemView.findViewById(R.id.tv_product_name)
        val tvProductPrice: TextView = itemView.findViewById(R.id.tv_product_price)
        val editDiscount: EditText = itemView.findViewById(R.id.edit_discount)
        val editPrice: EditText = itemView.findViewById(R.id.edit_price)
        val editNum: EditText = itemView.findViewById(R.id.edit_num)
        val tvSumPrice: TextView = itemView.findViewById(R.id.tv_sum_price)
        /**
         * Watchers attached by the most recent bind, kept so onBindViewHolder can remove them
         * before it binds this holder again.
         */
        var numWatcher: TextWatcher? = null
        var priceWatcher: TextWatcher? = null
        var discountWatcher: TextWatcher? = null
    }
}
