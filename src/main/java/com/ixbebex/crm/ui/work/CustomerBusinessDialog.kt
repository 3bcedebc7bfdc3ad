package com.ixbebex.crm.ui.work

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lxj.xpopup.core.BottomPopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomerBusinessModel

/*
 * 底部弹窗
 */
class CustomerBusinessDialog(context: Context, val source: List<CustomerBusinessModel>) : BottomPopupView(context) {
    /**
     * This is called with the chosen model, and tapping cancel never calls it.
     */
    var onClick: ((values: CustomerBusinessModel) -> Unit)? = null

    // The list's adapter, set once the popup is built, so a later load can refill it.
    var customerBusinessAdapter: CustomerBusinessAdapter? = null

    override fun onCreate() {
        super.onCreate()
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = CustomerBusinessAdapter(context, source)
        customerBusinessAdapter = adapter
        // The dialog is dismissed before the callback runs, and the index is mapped back through
        // the list the adapter shows now, which a later load may have replaced.
        adapter.onClick = {
            dismiss()
            onClick?.invoke(adapter.source[it])
        }
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        recyclerView.adapter = adapter
    }

    fun showFailureView() = showTip("加载失败")

    fun showNoDataView() = showTip("暂无数据")

    private fun showTip(text: String) {
        findViewById<TextView>(R.id.tvPopupTip)?.apply {
            this.text = text
            visibility = View.VISIBLE
        }
    }

        override fun getImplLayoutId(): Int {
        return R.layout.layout_custom_delete_bottom_popup
    }
}
