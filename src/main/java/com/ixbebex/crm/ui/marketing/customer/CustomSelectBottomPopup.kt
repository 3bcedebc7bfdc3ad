/*
 * Bottom sheet that shows a title and a list of ItemData rows through
 * CustomSelectBottomPopupAdapter. Tapping a row hands its position to listener and then closes the
 * sheet, while the close view only dismisses.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Context
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lxj.xpopup.core.BottomPopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ItemData

class CustomSelectBottomPopup(context: Context, val itemList: List<ItemData>, val title: String): BottomPopupView(context) {

    /**
     * Must be assigned, directly or through setListener, before any row is tapped.
     */
    lateinit var listener: (Int) -> Unit

    // Callers set the listener as setListener { }; the JVM name keeps clear of the property setter.
    @JvmName("setListenerBlock")
    fun setListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    override fun getImplLayoutId(): Int {
        return R.layout.custom_select_bottom_popup
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tvTitle).text =title
        //设置点击关闭弹窗
        findViewById<TextView>(R.id.imgClose).setOnClickListener {
            dismiss()
        }
        val mAdapter = CustomSelectBottomPopupAdapter(itemList, context)
        findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycleView).adapter = mAdapter
        // The adapter reads onClick only when a row is clicked, so assigning it after the adapter
        // is attached still works.
        mAdapter.onClick = { it ->
            listener.invoke(it)
            dismiss()
        }
    }
}
