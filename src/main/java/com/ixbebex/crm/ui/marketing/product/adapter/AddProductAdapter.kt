/*
 * Shows product images as square cells in a fixed layout and reports taps back to the caller.
 * String items are image URLs loaded with Glide and get a visible delete button. Int items are
 * drawable resources shown without one. The cell size is computed on the first bind and reused.
 * Taps go through onItemClickListener as "CONTENT", "ADD" or "DELETE".
 */
package com.ixbebex.crm.ui.marketing.product.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.yalantis.ucrop.util.ScreenUtils
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R

class AddProductAdapter : BaseAdapter<Any, BaseAdapter.MyViewHolder>() {

    /**
     * Side length in pixels of every image cell, where 0 means not yet computed. Example: a 1080px
     * screen at density 3 gives (1080 - 384) / 3 = 232px, since 128dp is 384px.
     */
    private var withSize = 0

    /**
     * Ignores the passed l and always returns wrap_content for both width and height.
     */
    override fun setLayoutParams(l: ViewGroup.LayoutParams?): ViewGroup.LayoutParams? {
        return super.setLayoutParams(
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
    }

    override fun onBaseBindViewHolder(
        position: Int,
        bean: Any,
        viewHolder: MyViewHolder
    ) {
        val params: ViewGroup.LayoutParams = viewHolder.itemView.findViewById<ImageView>(R.id.img_content).layoutParams
        if (withSize == 0) {
            withSize = (ScreenUtils.getScreenWidth(viewHolder.itemView.context) - ScreenUtils.dip2px(viewHolder.itemView.context,128F)) / 3
        }
        params.width = withSize
        params.height = withSize
        viewHolder.itemView.findViewById<ImageView>(R.id.img_content).layoutParams = params
        // The delete button is hidden before the type check so that a recycled cell which held a
        // URL does not keep showing it for an Int item.
        viewHolder.itemView.findViewById<ImageView>(R.id.img_delete).visibility = View.GONE
        if (bean is String) {
            Glide.with(viewHolder.itemView.context).load(bean).into(viewHolder.itemView.findViewById(R.id.img_content))
            viewHolder.itemView.findViewById<ImageView>(R.id.img_delete).visibility = View.VISIBLE
        } else if (bean is Int) {
            viewHolder.itemView.findViewById<ImageView>(R.id.img_content).setImageResource(bean)
        }
        // The tag depends on the bean type: a String gives "CONTENT" and anything else, including
        // an Int, gives "ADD".
        viewHolder.itemView.findViewById<ImageView>(R.id.img_content).setOnClickListener {
            onItemClickListener?.onClick(position,if (bean is String) "CONTENT" else "ADD")
        }
        viewHolder.itemView.findViewById<ImageView>(R.id.img_delete).setOnClickListener {
            onItemClickListener?.onClick(position,"DELETE")
        }
    }

    override fun initContentView(viewType: Int): Int {
        return R.layout.item_add_product_image
    }


}
