/*
 * Shows a bottom sheet listing ItemData entries through CustomBottomAdapter; tapping an entry
 * dismisses the sheet and hands that entry to listener, while tvCancel only dismisses. listener
 * must be set, directly or through setListener, before an entry is tapped.
 */
package com.ixbebex.crm.widget

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.core.BottomPopupView
import com.ixbebex.commonlibrary.util.convertDpToPixel
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.adapter.CustomBottomAdapter
import com.ixbebex.crm.entity.ItemData

/**
 * 描述：底部弹窗
 */
class CustomBottomPopup(context: Context, val itemList: List<ItemData>) : BottomPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.layout_custom_delete_bottom_popup
    }

    lateinit var listener: (data: ItemData) -> Unit

    // Callers set the listener as setListener { }; the JVM name keeps clear of the property setter.
    @JvmName("setListenerBlock")
    fun setListener(listener: (data: ItemData) -> Unit) {
        this.listener = listener
    }

    override fun onCreate() {
        super.onCreate()
        // Lists longer than five entries get a fixed list height of 300dp, so six or more entries
        // scroll inside that area, while five or fewer keep the layout's own height.
        if (itemList.size > 5) {
            // 调整显示高度
            val layoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, convertDpToPixel(context, 300))
            findViewById<RecyclerView>(R.id.recyclerView).layoutParams = layoutParams
        }
        // The adapter gets a mutable copy of itemList in the same order, which is why a click
        // position can index itemList directly.
        val customBottomAdapter =
            CustomBottomAdapter(context, R.layout.layout_item_custom_bottom, itemList.toMutableList())
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = customBottomAdapter
        //item点击
        customBottomAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                dismiss()
                listener(itemList[position])
            }
        })
        //取消
        findViewById<TextView>(R.id.tvCancel).setOnClickListener { dismiss() }
    }
}
