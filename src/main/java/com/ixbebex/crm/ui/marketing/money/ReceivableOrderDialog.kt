/*
 * Attached popup with edit, delete and add-red actions for one receivable order. In onCreate it
 * hides actions based on the type string and on the order's available amount, then wires each
 * remaining action to a caller-supplied callback. The caller must assign del, edit and redAction
 * before any click, because reading an unassigned lateinit property throws.
 */
package com.ixbebex.crm.ui.marketing.money

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.lxj.xpopup.core.AttachPopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ReceivableOrderDetailEntity
import kotlinx.android.synthetic.main.receivable_order_dialog.view.*
import java.math.BigDecimal

class ReceivableOrderDialog constructor(context: Context, val type: String, val receivableOrderDetailEntity: ReceivableOrderDetailEntity) : AttachPopupView(context) {
    /**
     * Callbacks set by the creator of the popup. Each is invoked once per click, and the popup
     * dismisses right after.
     */
    lateinit var del:(() -> Unit)
    lateinit var edit:(() -> Unit)
    lateinit var redAction:(()-> Unit)
    override fun getImplLayoutId(): Int {
        return R.layout.receivable_order_dialog
    }

    override fun onCreate() {
        super.onCreate()
        //坏账状态
        if(type == "BAD_DEBT"){
            //编辑
            tvEdit.isEnabled = false
            tvEdit.setTextColor(ContextCompat.getColor(context, R.color.no_select_text))
            tvEdit.visibility = View.GONE
            //添加红冲单
            addRed.isEnabled = false
            addRed.setTextColor(ContextCompat.getColor(context, R.color.no_select_text))
            addRed.visibility = View.GONE
            //线
            line1.visibility = View.GONE
        }
        //是否是红冲订单
        if(type == "REVERSE"){
            //添加红冲单
            addRed.isEnabled = false
            addRed.setTextColor(ContextCompat.getColor(context, R.color.no_select_text))
            addRed.visibility = View.GONE
            line1.visibility = View.GONE
        }
        //判断是否可以添加红冲
        if(receivableOrderDetailEntity.availablePrice.toBigDecimal().compareTo(BigDecimal(0))  == 0){
            //添加红冲单
            addRed.isEnabled = false
            addRed.setTextColor(ContextCompat.getColor(context, R.color.no_select_text))
            addRed.visibility = View.GONE
            line1.visibility = View.GONE

        }

        // The callback runs before dismiss, while the popup is still showing.
        addRed.setOnClickListener {
            redAction.invoke()
            dismiss()
        }

        tvEdit.setOnClickListener {
            edit.invoke()
            dismiss()
        }

        tvDel.setOnClickListener {
            del.invoke()
            dismiss()
        }
    }
}
