/*
 * Shows each tag group as a row with its name and a flow layout of its tags, and tracks the
 * selected tag ids of all groups in one list kept in the companion object. On the first bind,
 * initSelector fills that list with every id from tagIdList found in any group. Every bind also
 * adds that row's preselected ids and passes the whole list to onClick, which must be assigned
 * before any row binds. Tapping a tag toggles its id in the list and reports again.
 * MyTagListAdapter refuses new selections once the cap is reached but still lets checked tags be
 * cleared.
 */
package com.ixbebex.crm.ui.marketing.customer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomerLevel
import com.ixbebex.crm.entity.TagGroupInfo
import com.ixbebex.crm.ui.marketing.customer.CustomerAllFilterDialog
import com.ixbebex.crm.util.showShortToast
import com.zhy.view.flowlayout.TagFlowLayout

class TagEditAdapter(
    val context: Context,
    val source: List<TagGroupInfo>,
    private val tagIdList: List<Int>
) : RecyclerView.Adapter<TagEditAdapter.TagEditViewHolder>() {

    /**
     * Every flow-layout adapter made in onBindViewHolder is appended here so cancelSelectAllItem
     * can clear them; rebinding a row appends another one.
     */
    private var mSubAdapterList: MutableList<CustomerAllFilterDialog.MyTagAdapter> = ArrayList()
    /**
     * Receives the companion list itself on every call, so the receiver sees later changes to it.
     */
    lateinit var onClick: (List<Int>) -> Unit
    private var mIsFirstLoad = true

    init {
        mIsFirstLoad = true
    }

    private lateinit var viewHolder: TagEditViewHolder


    /**
     * Held in the companion object, so the selection and its cap are shared by every
     * TagEditAdapter instance and outlive any one adapter until reset or cancelSelectAllItem
     * empties it.
     */
    companion object {

        private const val maxAvailableSelectCount = 12

        // 当前被选中列表
        var mSelectedTagIdList = mutableListOf<Int>()

        /**
         * 是否已达到可选上限？是：true，否：false
         */
        fun canNotSelect(): Boolean {
            // Example: with 12 ids selected, 12 >= 12 gives true and new selections are refused;
            // with 11 it gives false.
            return mSelectedTagIdList.size >= maxAvailableSelectCount
        }
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagEditViewHolder {
        viewHolder = TagEditViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.tag_edit_view_holder, parent, false
            )
        )

        return viewHolder
    }

    override fun getItemCount(): Int {
        return source.size
    }

    override fun onBindViewHolder(holder: TagEditViewHolder, position: Int) {
        val tagGroup = source[position]
        holder.tvTagGroupName.text = tagGroup.name
        // Runs once per adapter instance, so ids from groups not yet bound are already in the
        // shared list when onClick first reports it.
        if (mIsFirstLoad){
            mIsFirstLoad = false
            initSelector()
        }

        val list = mutableListOf<CustomerLevel>()
        val tagList = tagGroup.tagList

        if (tagList != null && tagList.isNotEmpty()) {
            for (i in tagList) {
                val rid = i.id
                // A tag's shown check state comes only from the constructor's tagIdList.
                val selected = tagIdList.contains(i.id)
                list.add(
                    CustomerLevel(
                        i.id,
                        i.name,
                        0,
                        selected,
                        tagGroup.color
                    )
                )

                // The contains check keeps ids unique in the shared list when rows are bound
                // again.
                if (selected && !mSelectedTagIdList.contains(rid)) {
                    mSelectedTagIdList.add(rid)
                }
            }
        }

        // Reports the full selection on every bind as well as on taps.
        onClick(mSelectedTagIdList)

        // The callback ignores status: it removes the id if present, else adds it, then reports;
        // the id is asserted non-null.
        val adapter = MyTagListAdapter(context, list, onClick = { position: Int,status : Boolean ->
            val id = list[position].id!!
            if (mSelectedTagIdList.contains(id)) {
                mSelectedTagIdList.remove(id)
            } else {
                mSelectedTagIdList.add(id)
            }

            onClick(mSelectedTagIdList)
        })

        holder.tflTag.adapter = adapter
        mSubAdapterList.add(adapter)
    }

    /**
     * 初始化数据时，原选之前已经选中的标签
     */
    private fun initSelector() {
        for (tagGroup in source) {

            val tagList = tagGroup.tagList
            if (tagList != null && tagList.isNotEmpty()) {
                for (i in tagList) {
                    if (tagIdList.contains(i.id)) {
                        val rid = i.id
                        if (!mSelectedTagIdList.contains(rid)) {
                            mSelectedTagIdList.add(rid)
                        }
                    }
                }
            }
        }
    }


    class TagEditViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvTagGroupName: TextView = itemView.findViewById(R.id.tvTagGroupName)
        val tflTag: TagFlowLayout = itemView.findViewById(R.id.tflTag)
    }

    /**
     * Clears only the shared ids and leaves the sub-adapters untouched.
     */
    fun reset(){
        mSelectedTagIdList.clear()
    }

    fun cancelSelectAllItem(){
        mSelectedTagIdList.clear()
        for (item in mSubAdapterList){
            item.cancelSelectAllItem()
        }

    }

    /**
     * Wraps the filter dialog's tag adapter to enforce the selection cap from the companion
     * object.
     */
    private class MyTagListAdapter(
        context: Context,
        list: MutableList<CustomerLevel>,
        onClick: ((Int, Boolean) -> Unit)? = null
    ) : CustomerAllFilterDialog.MyTagAdapter(context, list, false, onClick = onClick) {

        override fun onSelected(position: Int, view: View?) {
            // Example: with 12 selected, tapping a checked tag still reaches super so it can be
            // cleared, while tapping an unchecked one only shows a toast.
            when (canNotSelect()) {
                false -> { // 可以选中
                    super.onSelected(position, view)
                }
                else -> { // 不可以选中
                    if (list[position].check) { // 选中项可以进行反选操作
                        super.onSelected(position, view)
                    } else { // 非选中项不能进行选中操作
                        context.showShortToast("超出限定12个标签数！")
                    }
                }
            }
        }

        /**
         * Routes deselection through onSelected, so it reaches super whenever the cap is not
         * reached or the item is checked.
         */
        override fun unSelected(position: Int, view: View?) {
            onSelected(position, view)
        }
    }
}
