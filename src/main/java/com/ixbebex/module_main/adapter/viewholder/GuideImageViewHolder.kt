package com.ixbebex.module_main.adapter.viewholder

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/**
 * A page of the guide banner: the one image view of the page.
 */
class GuideImageViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)
