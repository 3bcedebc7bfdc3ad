/*
 * Renders a list of CustomerInfo rows, each showing a name and a selection mark, and switches
 * their check flags in single-select or multi-select mode. convert reads only each item's check
 * flag to show or hide the mark. refresh changes those flags and, in multi-select mode, keeps a
 * caller-supplied set and the selectNumber counter in step with them. It then redraws the whole
 * list and tells the caller whether the set is non-empty.
 */
package com.ixbebex.crm.ui.marketing.customer_contact.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.adapter.BaseHolder
import com.ixbebex.crm.entity.CustomerInfo
import java.util.LinkedHashSet

class AssociatedCustomersAdapter(var context: Context, var layoutRes: Int, mData: MutableList<CustomerInfo>) :
    BaseAdapter<CustomerInfo>(context, layoutRes, mData, true) {

    var mPosition: Int = -1

    override fun convert(holder: BaseHolder, position: Int) {
        val llRootView: LinearLayout = holder.getView<LinearLayout>(R.id.llRootView)
        val tvName: TextView = holder.getView<TextView>(R.id.tvName)
        val imgSelectedPic: ImageView = holder.getView<ImageView>(R.id.imgSelectedPic)
        tvName.text = mData[position].name
        // The mark follows only this flag, so refresh has to change the flag before redrawing for
        // the row to update.
        if (mData[position].check) {
            imgSelectedPic.visibility = View.VISIBLE
        } else {
            imgSelectedPic.visibility = View.GONE
        }
    }

    var selectNumber = 0

    /**
     * 单多选切换
     *
     * @param position 选择位置
     * @param isMoreSelect 是否为多选
     */
    fun refresh(
        position: Int,
        isMoreSelect: Boolean = false,
        selectList: LinkedHashSet<CustomerInfo> = LinkedHashSet(),
        call: (Boolean) -> Unit = {},
    ) {
        if (isMoreSelect) {
            //先从set中删除item，修改选中状态后再重新添加
            val item = mData[position]
            // Removing and then adding again puts a reselected item at the end of the set's
            // insertion order, so the set lists items in the order they were picked.
            selectList.remove(item)
            item.check = !item.check
            if (item.check)
                selectList.add(item)
            // The counter moves by one per toggle, for example from 2 to 1 when a checked item is
            // tapped again; only this branch changes it.
            selectNumber = if (item.check) selectNumber + 1 else selectNumber - 1
        } else {
            var i = 0
            mData.forEach {
                // Only the tapped index ends up checked, for example position 2 in a four-item
                // list. selectList is not touched here, so the callback reports false unless the
                // caller passed a set that already holds items.
                it.check = position == i
                i++
            }
        }
        notifyDataSetChanged()
        // The callback receives true when at least one item remains in the set.
        call(selectList.size > 0)
    }
}
