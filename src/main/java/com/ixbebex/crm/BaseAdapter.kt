/*
 * Generic RecyclerView adapter base that holds a list of items and can show one optional header
 * view at adapter position 0 and one optional footer view at the last position, shifting data
 * indexes to match. Subclasses supply a layout per view type through initContentView and fill rows
 * in onBaseBindViewHolder, which receives the data index rather than the adapter position.
 * getItemCount, getItemViewType, getPosition and reductionPosition must agree on the header and
 * footer offsets. List changes call the matching notify methods so RecyclerView can animate
 * inserts and removals. The context saved when a content row is created is reused to start
 * activities.
 */
package com.ixbebex.crm

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.LinkedList

@Suppress("UNCHECKED_CAST")
abstract class BaseAdapter<T, E : RecyclerView.ViewHolder> : RecyclerView.Adapter<E>() {

    /**
     * Stored for subclasses to use; nothing in this adapter invokes it.
     */
    var onItemClickListener: OnClickListener? = null

    // Some callers set the listener as setOnItemClickListener(...); the JVM name keeps clear of the
    // property setter.
    @JvmName("setOnItemClickListenerFun")
    fun setOnItemClickListener(listener: OnClickListener?) {
        onItemClickListener = listener
    }

    /**
     * View type values returned by getItemViewType and checked in onCreateViewHolder; with the
     * base getItemViewType every content row gets UNHAVEVIEW, so initContentView receives 2.
     */
    private val HAVEFOOTERVIEW = 1

    private val HAVEHEARDVIEW = 0

    private val UNHAVEVIEW = 2

    /**
     * Overwritten on every data-row bind, so it holds the most recently bound holder, not one tied
     * to a particular item.
     */
    var viewHolder:E? = null
        private set

    /**
     * 上下文对象
     */
    private var mContext: Context? = null
    private var headView: View? = null
    private var footerView: View? = null

    private var mListData: MutableList<T>? = LinkedList()

    fun getHeadView(): View? {
        return headView
    }

    /**
     * Only the first header is kept; later calls change nothing until removeHeardView clears it. A
     * view without LayoutParams gets full width and wrap height so it spans the row. No notify
     * call is made here.
     */
    fun addHeadView(headView: View): BaseAdapter<T, E> {
        if (this.headView != null) return this
        if (headView.layoutParams == null) {
            headView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        this.headView = headView
        return this
    }

    /**
     * Same one-time rule as addHeadView, applied to the footer.
     */
    fun addFooterView(footerView: View): BaseAdapter<T, E> {
        if (this.footerView != null) return this
        if (footerView.layoutParams == null) {
            footerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        this.footerView = footerView
        return this
    }

    /**
     * Gives an inflated content row full-width, wrap-height params when it has none; subclasses
     * may override to size rows differently. On an exception the message is logged and the input
     * is returned as it was.
     */
    protected open fun setLayoutParams(l: ViewGroup.LayoutParams?): ViewGroup.LayoutParams? {
        var mLayoutParams = l
        try {
            if (mLayoutParams == null) mLayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        } catch (e: Exception) {
            Log.e("RecycleView", e.message ?: "")
        }
        return mLayoutParams
    }

    /**
     * The insert start is itemCount before appending, less one when a footer is shown. With a header and 3 items, itemCount is 4,
     * so adding 2 notifies positions 4 and 5.
     */
    fun addAllList(t: List<T>): BaseAdapter<T, E> {
        // Empty input returns early, so no zero-length insert is notified.
        if (t.isEmpty()) return this
        val size = if (isShowFooterView()) itemCount - 1 else itemCount
        mListData?.addAll(t)
        this.notifyItemRangeInserted(size, t.size)
        return this
    }

    /**
     * Replaces the data: clear() first notifies a full change, then itemCount is read so it counts
     * only header and footer rows, e.g. 1 with just a header, which becomes the insert start. Null
     * or empty input leaves the list empty.
     */
    fun addList(t: List<T>?): BaseAdapter<T, E> {
        this.clear()
        val size = itemCount
        if (t.isNullOrEmpty()) return this
        mListData?.addAll(t)
        this.notifyItemRangeInserted(size, t.size)
        return this
    }

    /**
     * Called only for data rows, with the data index (adapter position minus one when a header is
     * shown), the item and the holder.
     */
    protected abstract fun onBaseBindViewHolder(position : Int, bean: T, viewHolder : E)

    /**
     * Returns the layout resource id to inflate for a content row of the given view type.
     */
    protected abstract fun initContentView(viewType: Int): Int

    /**
     * Runs on each newly inflated content row, with its parent, before the holder is built; empty
     * by default.
     */
    protected open fun galleryView(parent: ViewGroup, view: View) {}

    /**
     * 绑定控件
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): E {
        // Header and footer holders wrap the single stored views, so headView or footerView must
        // be set whenever their view type is returned. Content rows are inflated without a parent
        // and then given params by setLayoutParams.
        return if (HAVEHEARDVIEW == viewType) {
            myHeardViewHolder(headView!!) as E
        } else if (HAVEFOOTERVIEW == viewType) {
            myFooterViewHolder(footerView!!) as E
        } else {
            mContext = parent.context
            val view = LayoutInflater.from(parent.context).inflate(initContentView(viewType), null)
            view.layoutParams = setLayoutParams(view.layoutParams)
            galleryView(parent, view)
            MyViewHolder(view) as E
        }
    }

    /**
     * Maps an adapter position to a data index: with a header, position 3 becomes index 2. A
     * footer alone needs no shift because it sits after every item.
     */
    private fun getPosition(position: Int): Int {
        return if (headView != null && footerView != null) {
            position - 1
        } else if (headView != null) {
            position - 1
        } else {
            position
        }
    }

    /**
     * 绑定数据
     */
    override fun onBindViewHolder(holder: E, position: Int) {
        // Header and footer rows only get click listeners here, each reporting the adapter
        // position it was bound at; both listener types are called through onHeardClick.
        if (holder is myHeardViewHolder) {
            headView?.setOnClickListener {
                if (mOnHeardViewClickListener != null) {
                    mOnHeardViewClickListener?.onHeardClick(position)
                }
            }
            return
        } else if (holder is myFooterViewHolder) {
            footerView?.setOnClickListener {
                if (mOnFooterViewClickListener != null) {
                    mOnFooterViewClickListener?.onHeardClick(position)
                }
            }
            return
        }
        // Data rows look up the item by data index; a null item skips the subclass call.
        val `object` = mListData?.get(getPosition(position))
        this.viewHolder = holder
        if (`object` != null) onBaseBindViewHolder(getPosition(position), `object`, viewHolder!!)
    }

    /**
     * Both startActivity overloads use the context saved in onCreateViewHolder; before any content
     * row has been created it is null and nothing is started.
     */
    fun startActivity(cla: Class<*>) {
        mContext?.startActivity(Intent(mContext, cla))
    }

    fun startActivity(cla: Class<*>, bundle: Bundle) {
        mContext?.startActivity(Intent(mContext, cla).putExtras(bundle))
    }

    /**
     * Returns the backing list itself, or a new empty list when it is null.
     */
    fun getList(): List<T> = mListData ?: ArrayList()

    // Callers also read the data as the property list.
    @get:JvmName("getListData")
    val list: MutableList<T>
        get() = mListData ?: ArrayList()

    fun getLastT(): T? {
        if (mListData != null && mListData?.size != 0) return mListData?.get(mListData!!.size - 1)
        return null
    }

    /**
     * 清空数据
     */
    fun clear() {
        mListData?.clear()
        notifyDataSetChanged()
    }

    /**
     * position is a data index; values past the last index are ignored, and with a null list only
     * 0 passes. The removal is announced at the adapter position, shifted by one when a header is
     * shown.
     */
    fun remove(position: Int) {
        if (position <= (if (mListData != null) mListData!!.size else 1) - 1) {
            notifyItemRemoved(reductionPosition(position))
            mListData?.removeAt(position)
            notifyItemRangeChanged(position, if (isShowFooterView()) itemCount - 1 else itemCount)
        }
    }

    /**
     * Finds the first element equal to t, notifies its adapter position, removes it and stops;
     * with no match nothing changes.
     */
    fun removeItem(t: T) {
        if (mListData != null) {
            mListData?.let {
                run {
                    for ((index, value) in mListData?.withIndex()!!) {
                        if (value == t) {
                            notifyItemRemoved(reductionPosition(index))
                            mListData?.remove(t)
                            notifyItemRangeChanged(index, itemCount)
                            break
                        }
                    }
                }
            }
        }
    }

    fun size(): Int = if (mListData != null) mListData!!.size  else 0

    /**
     * Converts a data index to an adapter position: with a header, index 0 becomes position 1.
     */
    private fun reductionPosition(position: Int): Int {
        if (isShowHeardView()) return position + 1
        return position
    }

    /**
     * 若已包含该对象则先移除，返回剩余数据条数
     */
    fun notEmptySize(t: T): Int {
        // The removal sends no notify call.
        if (contains(t)) mListData?.remove(t)
        return if (mListData != null) mListData!!.size else 0
    }

    /**
     * 添加一个对象的数据，并更新UI
     *
     * @param t T 泛型
     */
    fun addT(t: T): BaseAdapter<*, *> {
        // With a header, 3 items and a footer, itemCount is 5, so the new item is announced at
        // position 4, just before the footer.
        val size = if (isShowFooterView()) itemCount - 1 else itemCount
        mListData?.add(t)
        notifyItemRangeInserted(size, 1)
        return this
    }

    /**
     * @param t T
     * @return boolean 返回true表示该对象添加过了
     */
    fun contains(t: T): Boolean {
        if (mListData == null) return false
        return mListData?.contains(t) == true
    }

    /**
     * 替换指定索引的值
     */
    operator fun set(position: Int, value: T) {
        // position is a data index; notifyPositionItemChanged adds the header offset.
        mListData?.set(position, value)
        notifyPositionItemChanged(position)
    }

    fun removeHeardView() {
        if (isShowHeardView()) {
            this.headView = null
            // The header always occupies position 0.
            notifyItemRemoved(0)
        }
    }

    fun removeFooterView() {
        if (isShowFooterView()) {
            // Read before footerView is cleared, because itemCount drops by one once it is null.
            val footerPosition = itemCount - 1
            this.footerView = null
            notifyItemRemoved(footerPosition)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With a header, a footer and 2 items, itemCount is 4: position 0 is the header, 3 the
        // footer, and 1 and 2 are content.
        return if (position == 0 && headView != null) {
            HAVEHEARDVIEW
        } else if (position == itemCount - 1 && footerView != null) {
            HAVEFOOTERVIEW
        } else {
            UNHAVEVIEW
        }
    }

    var mOnFooterViewClickListener: OnFooterViewClickListener? = null

    var mOnHeardViewClickListener: OnHeardViewClickListener? = null

    fun isShowFooterView(): Boolean {
        return footerView != null
    }

    fun isShowHeardView(): Boolean {
        return headView != null
    }

    fun getListT(position: Int): T = getList()[position]

    /**
     * Data items plus one row for each of the header and footer that is set.
     */
    override fun getItemCount(): Int {
        return if (headView != null && footerView != null) {
            2 + if (mListData != null) mListData!!.size else 0
        } else if (headView != null || footerView != null) {
            1 + if (mListData != null) mListData!!.size else 0
        } else {
            if (mListData != null) mListData!!.size else 0
        }
    }

    class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)

    class myHeardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class myFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Appends symbol after each value, then cuts the last character: ["a", "b"] with "," gives
     * "a,b". Only a one-character symbol is removed completely; a null or empty list gives an
     * empty string.
     */
    val getListToString: (List<String>?, String) -> String = { list, symbol ->
        var type = ""
        list?.let {
            for (value in it) type += "$value$symbol"
        }
        if (type.isNotEmpty()) type.substring(0, type.length - 1) else type
    }

    interface OnHeardViewClickListener {
        fun onHeardClick(position: Int)
    }

    interface OnFooterViewClickListener {
        fun onHeardClick(position: Int)
    }

    /**
     * Converts a data index to an adapter position, as reductionPosition does, before notifying.
     */
    fun notifyPositionItemChanged(position: Int) {
        notifyItemChanged(if (headView != null) position + 1 else position)
    }

    /**
     * Every overload is empty by default, so a listener overrides only the ones it needs.
     */
    abstract class OnClickListener {
        open fun onClick(x: Int) {}
        open fun onClick(x: Int, y: Int) {}
        open fun onClick(x: Int, string: String) {}
        open fun onClick(x: Int, message: String?, type: String?) {}
        open fun onClick(x: Int, message: String?, type: String?, color: String?) {}
    }
}
