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

    override fun onCreate() {
        super.onCreate()
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = CustomerBusinessAdapter(context, source)
        // The dialog is dismissed before the callback runs, and the index is mapped back through
        // the same source list the adapter shows.
        adapter.onClick = {
            dismiss()
            onClick?.invoke(source[it])
        }
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        recyclerView.adapter = adapter
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_custom_delete_bottom_popup
    }
}
