/*
 * RecyclerView adapter base that adds a "no more" footer row after the subclass's body items.
 * Subclasses supply the body count, view holder creation and binding. This class maps each
 * position to either the footer type or the body type and routes creation and binding to match.
 * The footer inflates noMoreId and passes taps to onNoMoreClick with its position.
 */
package com.ixbebex.commonlibrary.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.commonlibrary.R

abstract class NoMoreBaseAdapter<VH : RecyclerView.ViewHolder>(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Because onCreateViewHolder treats type 1 as the footer, getBodyItemViewType must not return
     * 1, or body rows would get footer holders.
     */
    private val NO_MORE = 1

    var noMoreData = true

    /**
     * JvmName keeps this method from clashing with the generated property setter for noMoreData,
     * which has the same JVM signature.
     */
    @JvmName("setNoMoreDataFlag")
    fun setNoMoreData(noMoreData: Boolean) {
        this.noMoreData = noMoreData
    }

    var noMoreId=  R.layout.no_more_view_holder

    var onNoMoreClick: ((pos: Int)-> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == NO_MORE){
            NoMoreViewHolder(LayoutInflater.from(context).inflate(noMoreId, parent, false))
        }else{
            onBodyCreateViewHolder(parent, viewType)
        }
    }

    override fun getItemCount(): Int {
        // For example, 10 body items with noMoreData true give 11 rows, and the footer is at
        // position 10.
        return if (noMoreData) getBodyItemCount() + 1 else getBodyItemCount()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The row whose position equals the body count is the footer, and an empty body also lands
        // here; only a NoMoreViewHolder gets the click listener.
        if (getBodyItemCount() == 0 || position == getBodyItemCount()){
            if (holder is NoMoreViewHolder){
                holder.itemView.setOnClickListener { onNoMoreClick?.invoke(position)
                }
            }
        }else{
            onBodyBindViewHolder(holder,position)
        }
    }



    override fun getItemViewType(position: Int): Int {
        // With no body items, every position is the footer type, whatever noMoreData holds.
        if (getBodyItemCount() == 0){return NO_MORE}

        return if (noMoreData && position == getBodyItemCount()) NO_MORE else getBodyItemViewType()
    }

    // 定义提供的抽象方法
    abstract fun getBodyItemCount(): Int

    abstract fun onBodyCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun onBodyBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    open fun getBodyItemViewType() = 0

    class NoMoreViewHolder(item: View): RecyclerView.ViewHolder(item)
}
