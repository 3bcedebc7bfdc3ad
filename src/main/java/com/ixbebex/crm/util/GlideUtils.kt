/*
 * Wraps a Glide load that uses one drawable as both the placeholder and the error image.
 */
package com.ixbebex.crm.util

import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads a network image into a view, with a placeholder shown while loading and when the address
 * is empty or fails to load.
 */
class GlideUtils private constructor() {

    fun loadImage(url: String?, imageView: ImageView, placeholderResId: Int) {
        // The request is bound to the view's own context, so Glide ties it to that screen's
        // lifecycle.
        Glide.with(imageView.context)
            .load(url)
            .placeholder(placeholderResId)
            .error(placeholderResId)
            .into(imageView)
    }

    companion object {
        /**
         * A single shared instance, created on first access.
         */
        val instant: GlideUtils by lazy { GlideUtils() }
    }
}
