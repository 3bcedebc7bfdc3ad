/*
 * Shows up to three picked images in a grid, followed by an add tile while there is room. Each
 * image tile reports taps for deletion or viewing through lateinit listeners, and the add tile
 * calls selectListener. All three listeners must be assigned before the matching taps happen. The
 * list is read live, so callers must notify the adapter after they add or remove media.
 */
package com.ixbebex.crm.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.luck.picture.lib.entity.LocalMedia
import com.ixbebex.crm.R

class ReasonAdapter(var context: Context, val mData: MutableList<LocalMedia>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object{
        /**
         * These two values are used only as distinct view type tags that tell image tiles from the
         * add tile.
         */
        const val COMMON_TYPE = 0xA6
        const val FOOTER_TYPE = 0xBC
    }

    lateinit var deleteListener: (Int) -> Unit
    lateinit var selectListener: () -> Unit
    lateinit var viewPictureListener: (Int) -> Unit

    override fun getItemViewType(position: Int): Int {
        // The add tile sits in the slot just past the last image: with 2 images, position 2 is the
        // footer.
        return if (mData.size == 0 || position == mData.size) FOOTER_TYPE else COMMON_TYPE
    }

    override fun getItemCount(): Int {
        // Once 3 images are present the footer slot is dropped: 2 images give 3 items, and 3
        // images give 3 items with no add tile.
        return if (mData.size == 3) mData.size else mData.size + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == FOOTER_TYPE) {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_item_recyclerview_default_icon, parent,false)
            FooterViewHold(view)
        }else {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_item_recyclerview_icon, parent,false)
            CommonViewHold(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CommonViewHold) {
            // Loads the image from the local path stored in LocalMedia.
            Glide.with(context)
                .asBitmap()
                .load(mData[position].path)
                .into(holder.imgPicture)

            holder.imgDelete.setOnClickListener {
                deleteListener(position)
            }

            holder.imgPicture.setOnClickListener {
                viewPictureListener(position)
            }
        }

        if (holder is FooterViewHold) {

            holder.imgDefaultPicture.setOnClickListener {
                selectListener()
            }
        }
    }

    class CommonViewHold(view: View) : RecyclerView.ViewHolder(view) {
        val imgPicture: ImageView = view.findViewById(R.id.imgPicture)
        val imgDelete: ImageView = view.findViewById(R.id.imgDelete)
    }

    class FooterViewHold(view: View) : RecyclerView.ViewHolder(view) {
        val imgDefaultPicture: LinearLayout = view.findViewById(R.id.imgDefaultPicture)
    }

}
