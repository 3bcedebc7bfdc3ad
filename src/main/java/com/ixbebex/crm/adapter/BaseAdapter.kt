/*
 * Generic RecyclerView adapter for lists that use a single row layout. Subclasses fill each row in
 * convert. Each bind attaches the click and long-click listeners set through the setters and
 * passes them the bound position. The data helpers change mData in place and then refresh the
 * whole list. isParent decides whether rows are inflated against the RecyclerView or with no
 * parent.
 */
package com.ixbebex.crm.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<T>(private val ctx: Context, private val layoutRes: Int,
                                    val mData: MutableList<T>, var isParent: Boolean/*是否是重量级布局*/) : RecyclerView.Adapter<BaseHolder>() {

    private var mListener: OnItemClickListener? = null
    private var mLongListener: OnItemLongClickListener? = null

    fun setOnItemClickListener(mListener: OnItemClickListener) {
        this.mListener = mListener
    }
//长按事件
    fun setOnItemLongClickListener(mLongListener: OnItemLongClickListener) {
        this.mLongListener = mLongListener
    }

    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        // The listener receives the position captured at this bind, so rows must be rebound after
        // items move.
        holder.itemView.setOnClickListener {
            if (mListener != null) {
                this.mListener?.onItemClick(position)
            }
        }

        holder.itemView.setOnLongClickListener {
            if (mLongListener != null) {
                this.mLongListener?.onItemLongClick(position)
            }
            // Returning false leaves the long press unconsumed, whatever the listener returns.
            false
        }
        convert(holder, position)
    }

    abstract fun convert(holder: BaseHolder, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        val holder :BaseHolder
        if (isParent) {//需要当前activity解析的xml布局时
            val view = LayoutInflater.from(ctx).inflate(layoutRes, parent, false)
            holder = BaseHolder(view)
        } else {
            // Inflating with a null root discards the layout params declared on the row layout's
            // root view.
            val view = LayoutInflater.from(ctx).inflate(layoutRes, null, false)//不是用activity解析的xml布局时
            holder = BaseHolder(view)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return mData.size
    }

//    添加数据
    fun addData(item :T,position:Int= mData.size) {
        // With the default position the item is appended; any index outside 0..size makes add
        // throw IndexOutOfBoundsException.
        mData.add(position,item)
        notifyDataSetChanged()
    }

//    添加或刷新数据
    fun addListData(listData :MutableList<T>,isDelete :Boolean) {
        // When isDelete is true the list is replaced; otherwise the new items are appended.
        if(isDelete)
            mData.clear()
        mData.addAll(listData)
        notifyDataSetChanged()
    }

//    根据索引删除数据
    fun deletePositionData(position: Int) {
        if(position>=0 && position<mData.size){
            // Removes by value, so if duplicates exist the first element equal to mData[position]
            // is the one taken out.
            this@BaseAdapter.mData.remove(this@BaseAdapter.mData[position])
            notifyDataSetChanged()
        }
    }

//    删除所有数据
    fun deleteAllData() {
        // Removing the list's own contents from itself leaves it empty.
        this@BaseAdapter.mData.removeAll(this@BaseAdapter.mData)
        notifyDataSetChanged()
    }

//单击监听
    fun interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

//    长按监听
    interface OnItemLongClickListener {
        fun onItemLongClick(position: Int): Boolean
    }

}
