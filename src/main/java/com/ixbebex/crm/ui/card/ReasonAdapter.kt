/*
 * Shows each string in mData as an image cell loaded through Glide, followed by one add cell.
 * getItemCount and getItemViewType agree that index mData.size is the add cell, and
 * onBindViewHolder sends add taps to selectListener and delete taps to deleteListener.
 */
package com.ixbebex.crm.ui.card

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixbebex.crm.R

class ReasonAdapter(var context: Context, val mData: List<String>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * A tap before this is assigned throws UninitializedPropertyAccessException, since it is
     * lateinit; the same holds for deleteListener.
     */
    lateinit var selectListener: () -> Unit
    lateinit var deleteListener: (position: Int) -> Unit

    override fun getItemViewType(position: Int): Int {
        // With three strings, positions 0 to 2 are image cells and position 3 is the add cell.
        return if (mData.size == 0 ||position == mData.size) {
            FOOTER_TYPE
        } else {
            COMMON_TYPE
        }
    }

    // The add footer is hidden once 9 pictures are shown
    override fun getItemCount(): Int {
        // At exactly 9 strings no position equals mData.size, so no add cell is built.
        return if (mData.size == 9) {
            mData.size
        } else {
            mData.size + 1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == FOOTER_TYPE) {
            FooterViewHold(LayoutInflater.from(context).inflate(R.layout.add_item_recycleview_default_iconn, parent, false))
        } else {
            CommonViewHold(LayoutInflater.from(context).inflate(R.layout.layout_item_recyclerview_icon, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CommonViewHold) {
            Glide.with(context).load(mData[position]).into(holder.imgPicture)
            holder.imgDelete.setOnClickListener {
                // Passes the position this holder was bound with.
                deleteListener(position)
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
        val imgDefaultPicture: CardView = view.findViewById(R.id.imgDefaultPicture)
    }

    companion object {
        /**
         * These values only need to differ, so onCreateViewHolder can pick the layout.
         */
        const val FOOTER_TYPE = 0xbc
        const val COMMON_TYPE = 0xa6
    }
}
