/*
 * Lists products in an editable grid of rows, each showing the first product image, name, unit
 * price, an editable selling price and quantity, and a subtotal. Edits are written straight back
 * into the `mData` list the caller passed in, so the caller reads the updated `sellPrice`,
 * `number` and `total` from that same list. Writes happen only when a price or quantity field
 * loses focus, and the subtotal label is then redrawn without rebinding the row.
 */
package com.ixbebex.crm.ui.marketing.contract.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Product

/**
 * 产品手动编辑
 */
class ProductEditorAdapter(val context: Context, val mData: MutableList<Product>) :
    RecyclerView.Adapter<ProductEditorAdapter.EditorViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditorViewHolder {
        // Inflates against the parent so layout params apply, but with attachToRoot false because
        // RecyclerView attaches the row itself.
        return EditorViewHolder(
            LayoutInflater.from(context).inflate(R.layout.layout_item_product_editor, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: EditorViewHolder, position: Int) {

        // Only the first image is used; a null or empty list gives an empty address, and the
        // placeholder thumbnail is what appears while loading.
        val imgUrl = if(!mData[position].imageList.isNullOrEmpty()) mData[position].imageList!![0] else ""
        // Center-crops and then rounds the corners by 6 pixels, the same look as the placeholder
        // below.
        val requestOption = RequestOptions.circleCropTransform().transform(MultiTransformation(CenterCrop(), RoundedCorners(6)))

        //占位图
        val placeHolder= Glide
            .with(context)
            .asBitmap()
            .load(R.mipmap.icon_product_placeholder)
            .apply(
                RequestOptions()
                    .centerCrop()
                    .transform(MultiTransformation(CenterCrop(), RoundedCorners(6)))
            )

        // The placeholder request is passed as the thumbnail, so it shows until the product image
        // loads into the row.
        Glide
            .with(context)
            .asBitmap()
            .load(imgUrl)
            .apply(requestOption)
            .thumbnail(placeHolder)
            .into(holder.imgLogo)

        holder.tvProductName.text = mData[position].name
        holder.tvProductPrice.text = "单价：${mData[position].price}" + "元"
        // `sellPrice` is already text and is shown as stored; `number` is an Int and needs
        // converting.
        holder.etSellingPrice.setText(mData[position].sellPrice)
        holder.etNumber.setText(mData[position].number.toString())
        /*显示总价*/
        holder.tvTotalPrice.text =  "售价小计(元)：${mData[position].total}"
        /*售价输入框计算出总价*/
        holder.etSellingPrice.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                // Saves only on focus loss. A blank or unparsable price counts as 0.0 and is
                // stored in Double's text form, for example "12" becomes "12.0". The total keeps
                // two decimals: 12.0 × 3 gives "36.00".
                if (!hasFocus) {
                    val price = if (holder.etSellingPrice.text.isNotEmpty()) holder.etSellingPrice.text.toString()
                        .toDoubleOrNull() ?: 0.0 else 0.0
                    mData[position].sellPrice = price.toString()
                    mData[position].total = String.format("%.2f", price * mData[position].number)

                    // Only the subtotal label changes; no notify is sent, so the row is not
                    // rebound while the user is typing.
                    calculateData(holder.tvTotalPrice, mData[position].total)
                }
            }
        }
        /*数量输入框计算出总价*/
        holder.etNumber.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (!hasFocus) {

                    // Reads the price box's current text, not `mData`, so the subtotal uses a
                    // typed price even if that box has not lost focus yet.
                    val price = if (holder.etSellingPrice.text.isNotEmpty()) holder.etSellingPrice.text.toString()
                        .toDoubleOrNull() ?: 0.0 else 0.0
                    if (holder.etNumber.text.isNotEmpty()) {
                        val number = holder.etNumber.text.toString().toInt()
                        mData[position].number = number
                        mData[position].total = String.format("%.2f", price * number)

                        calculateData(holder.tvTotalPrice, mData[position].total)
                    }else {
                        holder.etNumber.setText("1")
                        mData[position].number = 1
                        mData[position].total = String.format("%.2f", price * 1)
                        calculateData(holder.tvTotalPrice, mData[position].total)
                    }
                }
            }
        }
    }

    /*显示售价小计*/
    @SuppressLint("SetTextI18n")
    private fun calculateData(textView: TextView, totalPrice: String) {
        // Uses the same label prefix as the initial bind, so a recalculated subtotal looks the
        // same as a freshly bound one.
        textView.text = "售价小计(元)：${totalPrice}"
    }

    /**
     * Finds every child view once, when the holder is created, so binding does not search the
     * layout again.
     */
    class EditorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var llRoot: LinearLayout = view.findViewById(R.id.llRoot)
        var imgLogo: ImageView = view.findViewById(R.id.imgLogo)
        var tvProductName: TextView = view.findViewById(R.id.tvProductName)
        var tvProductPrice: TextView = view.findViewById(R.id.tvProductPrice)
        var etSellingPrice: EditText = view.findViewById(R.id.etSellingPrice)
        var etNumber: EditText = view.findViewById(R.id.etNumber)
        var tvTotalPrice: TextView = view.findViewById(R.id.tvTotalPrice)
    }
}
