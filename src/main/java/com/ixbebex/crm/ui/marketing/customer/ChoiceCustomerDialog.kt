/*
 * Shows a list of SelectCustomer items in an XPopup partial-shadow popup and reports which row was
 * tapped. onCreate can pre-check one row through getSelectPosition, then hands lists to
 * ChoiceCustomerAdapter. A tap clears every check flag, checks the tapped item, calls onClick and
 * closes the popup. Both onClick and dimssCallBack must be assigned before the popup is shown.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Context
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lxj.xpopup.impl.PartShadowPopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.SelectCustomer

class ChoiceCustomerDialog(context: Context,val lists:List<SelectCustomer>): PartShadowPopupView(context) {

    lateinit var onClick:(Int)->Unit
    lateinit var dimssCallBack:()->Unit
    /**
     * Optional selector; when it is null or returns an index outside lists, no row is pre-checked.
     */
    var getSelectPosition:(()->Int)? = null

    override fun onCreate() {
        super.onCreate()
        val rvChoiceCustomer = findViewById<RecyclerView>(R.id.selectRecycle)
        rvChoiceCustomer.layoutManager = object :LinearLayoutManager(context, VERTICAL, false){
            override fun canScrollVertically(): Boolean {
                return  false
            }
        }
        // Pre-check the initially selected item when its position is valid
        val index = 0 until lists.size
        if (getSelectPosition?.invoke() in index) {
            lists[getSelectPosition?.invoke()?:0].check =true
        }
        val adapter = ChoiceCustomerAdapter(context, lists)
        rvChoiceCustomer.adapter = adapter
        // Flags change in place on the caller's list, so the new selection stays in lists after
        // the popup closes.
        adapter.onClick = {
            for (item in lists) {
                item.check = false
            }
            lists[it].check =true
            onClick.invoke(it)
            dismiss()
        }
        findViewById<LinearLayout>(R.id.ll_close).setOnClickListener {
            dismiss()
        }
    }

    override fun dismiss() {
        super.dismiss()

        // Runs on every close, both after a row tap and from the close button.
        dimssCallBack.invoke()
    }
    override fun getImplLayoutId(): Int {
        return R.layout.choice_customer_dialog
    }
}
