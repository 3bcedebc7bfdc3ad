/*
 * Feeds a banner with drawable resource ids. It creates one full-size ImageView per page and sets
 * that page's image from the id when the page is bound.
 */
package com.ixbebex.crm.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import com.youth.banner.adapter.BannerAdapter
import com.ixbebex.module_main.adapter.viewholder.GuideImageViewHolder

class GuideImageAdapter(var context: Context, urls: List<Int>) : BannerAdapter<Int, GuideImageViewHolder>(urls) {
    override fun onBindView(holder: GuideImageViewHolder?, data: Int?, position: Int, size: Int) {
        // A null id leaves the reused ImageView showing whatever it held before.
        if (data != null) {
            holder!!.imageView.setImageResource(data)
        }
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): GuideImageViewHolder {
        val imageView = ImageView(parent!!.context)
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // MATRIX draws the image through the view's image matrix, which by default means unscaled
        // from the top-left corner.
        imageView.scaleType = ImageView.ScaleType.MATRIX
        return GuideImageViewHolder(imageView)
    }
}
