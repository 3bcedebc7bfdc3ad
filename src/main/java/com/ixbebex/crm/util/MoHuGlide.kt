/*
 * Offers Glide loads into views that may be null, with or without a default image, through one
 * eagerly created instance that getInstance returns.
 */
package com.ixbebex.crm.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads a network image into a view: glideImg shows [defaultRes] while loading and when the
 * address is empty or fails; glideImgNoDefault leaves the view empty instead. A view that is not
 * there (null) gets nothing.
 */
class MoHuGlide private constructor() {

    fun glideImg(context: Context, url: String?, imageView: ImageView?, defaultRes: Int) {
        if (imageView == null) return
        // The request uses the context passed in, so Glide ties it to that context's lifecycle
        // rather than the view's.
        Glide.with(context)
            .load(url)
            .placeholder(defaultRes)
            .error(defaultRes)
            .into(imageView)
    }

    fun glideImgNoDefault(context: Context, url: String?, imageView: ImageView?) {
        if (imageView == null) return
        Glide.with(context)
            .load(url)
            .into(imageView)
    }

    companion object {
        private val instance = MoHuGlide()

        @JvmStatic
        fun getInstance(): MoHuGlide = instance
    }
}
