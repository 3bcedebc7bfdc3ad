/*
 * Adapts Glide to the picture picker's ImageEngine interface, with one shared instance handed out
 * by createGlideEngine. Plain, folder and grid loads go straight into the given ImageView. The
 * preview load decodes a bitmap first. That lets it choose between the normal view and the
 * long-image view, and report when loading starts and ends through the callback.
 */
package com.ixbebex.crm.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ImageViewTarget
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.tools.MediaUtils
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * The image loader that the picture picker (PictureSelector) draws its grid, folders and
 * previews with: Glide.
 */
class GlideEngine private constructor() : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?,
        callback: OnImageCompleteCallback?
    ) {
        // The loading indicator is started before the request is made. The failure path below ends
        // it, and so does the success path.
        callback?.onShowLoading()
        Glide.with(context).asBitmap().load(url).into(object : ImageViewTarget<Bitmap>(imageView) {
            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                callback?.onHideLoading()
            }

            // A null resource only clears the image and changes neither view's visibility.
            override fun setResource(resource: Bitmap?) {
                if (resource == null) {
                    imageView.setImageBitmap(null)
                    return
                }
                callback?.onHideLoading()
                // Without a long-image view every bitmap goes to imageView. Otherwise MediaUtils
                // decides from the width and height, and exactly one of the two views is made
                // visible.
                val isLong = longImageView != null && MediaUtils.isLongImg(resource.width, resource.height)
                longImageView?.visibility = if (isLong) View.VISIBLE else View.GONE
                imageView.visibility = if (isLong) View.GONE else View.VISIBLE
                if (isLong) longImageView?.setImage(ImageSource.cachedBitmap(resource))
                else imageView.setImageBitmap(resource)
            }
        })
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // sizeMultiplier(0.5f) decodes the bitmap at half the target view's size before it is
        // centre-cropped.
        Glide.with(context).asBitmap().load(url)
            .apply(RequestOptions().centerCrop().sizeMultiplier(0.5f))
            .into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        // override(200, 200) decodes grid cells at 200 by 200 pixels whatever the view size, then
        // crops them to fill.
        Glide.with(context).load(url)
            .apply(RequestOptions().centerCrop().override(200, 200))
            .into(imageView)
    }

    companion object {
        /**
         * Created on first use. The private constructor keeps this the only instance.
         */
        private val instance: GlideEngine by lazy { GlideEngine() }

        @JvmStatic
        fun createGlideEngine(): GlideEngine = instance
    }
}
