/*
 * Shows a list of strings in a bottom popup and passes taps back to the caller. builder must run
 * before the popup is created, since onCreate reads the stored list supplier once to fill the
 * adapter.
 */
package com.ixbebex.crm.ui.dialog

import android.content.Context
import com.lxj.xpopup.core.BottomPopupView
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.RecycleViewManager
import com.ixbebex.crm.adapter.ShowBottomDialogAdapter

class ShowBottomDialog(context: Context) : BottomPopupView(context) {

    /**
     * The listener reads onClickCallBack at tap time, so it uses whatever builder last stored.
     */
    private val mAdapter by lazy {
        ShowBottomDialogAdapter().apply {
            setOnItemClickListener(object : BaseAdapter.OnClickListener() {
                override fun onClick(position: Int, s: String) {
                    onClickCallBack?.invoke(position, s)
                }
            })
        }
    }

    private var getListData : (() -> MutableList<String>) ?= null

    private var onClickCallBack: ((Int, String) -> Unit) ?= null

    override fun getImplLayoutId(): Int {
        return R.layout.view_show_bottom_dialog
    }

    fun builder(
        list: () -> MutableList<String> = {
            mutableListOf()
        }, callBack: ((Int, String) -> Unit) = { _, _ ->

        }
    ) {
        getListData = list
        onClickCallBack = callBack
    }

    override fun onCreate() {
        RecycleViewManager.recycleVerticalLayout(findViewById(R.id.rc_list), mAdapter)
        // Clearing first keeps rows from piling up if onCreate runs again.
        mAdapter.clear()
        getListData?.invoke()?.let { mAdapter.addAllList(it) }
    }

}
