/*
 * Shows an attached drop-down of contract actions whose rows get their visibility from
 * AllAuthorityUtil checks passed through viewVisibleOrGone, and two divider views copy the
 * visibility of two of those rows. Tapping a row closes the popup and passes a fixed action key
 * such as "delete" or "createInvoice" to listener, so the caller branches on that string. listener
 * has to be assigned before any row is tapped.
 */
package com.ixbebex.crm.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.core.AttachPopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.viewVisibleOrGone

class ContractDetailMorePopup(context: Context) : AttachPopupView(context) {

    /**
     * Receives the tapped row's action key; as a lateinit property it throws
     * UninitializedPropertyAccessException if a row is tapped before the caller assigns it.
     */
    lateinit var listener:(method:String) ->Unit


    override fun onCreate() {
        super.onCreate()

        //变更负责人
        val cbChangeLeader = findViewById<TextView>(R.id.tvChangePrincipal)
        // Each row's visibility is settled here, before any click wiring, from its own
        // AllAuthorityUtil check.
        cbChangeLeader.visibility = AllAuthorityUtil.instant.getContractChangeLeader().viewVisibleOrGone()
        //编辑参与人
        val cbEditorPartake = findViewById<TextView>(R.id.tvEditorPlayers)
        cbEditorPartake.visibility = AllAuthorityUtil.instant.getContractPartakeEdit().viewVisibleOrGone()
        //编辑
        val cbEdit = findViewById<TextView>(R.id.tvEditor)
        cbEdit.visibility = AllAuthorityUtil.instant.getContractEdit().viewVisibleOrGone()
        //删除
        val cbDelete = findViewById<TextView>(R.id.tvDelete)
        cbDelete.visibility = AllAuthorityUtil.instant.getContractDelete().viewVisibleOrGone()

        //创建回款计划
        val tvCreateReceiptPlan = findViewById<TextView>(R.id.tvCreateReceiptPlan)
        tvCreateReceiptPlan.visibility = AllAuthorityUtil.instant.getRepayPlanAdd().viewVisibleOrGone()
        //创建回款单
        val tvCreateReceiptOrder = findViewById<TextView>(R.id.tvCreateReceiptOrder)
        tvCreateReceiptOrder.visibility = AllAuthorityUtil.instant.getReceiptAdd().viewVisibleOrGone()
        //创建发票申请
        val tvCreateInvoice = findViewById<TextView>(R.id.tvCreateInvoice)
        tvCreateInvoice.visibility = AllAuthorityUtil.instant.getInvoiceAdd().viewVisibleOrGone()

        // These two lines must stay after the visibility assignments above: view_2 copies
        // tvEditorPlayers and view_1 copies tvCreateInvoice, so each divider is hidden exactly
        // when its row is.
        findViewById<View>(R.id.view_2).visibility = findViewById<TextView>(R.id.tvEditorPlayers).visibility
        findViewById<View>(R.id.view_1).visibility = findViewById<TextView>(R.id.tvCreateInvoice).visibility
        // Every handler dismisses first and then calls listener with its own key, and the keys are
        // plain strings, so the caller's listener has to compare against these exact spellings.
        findViewById<TextView>(R.id.tvCreateReceiptPlan).setOnClickListener {
            dismiss()
            listener("createReceiptPlan")
        }

        findViewById<TextView>(R.id.tvCreateReceiptOrder).setOnClickListener {
            dismiss()
            listener("createReceiptOrder")
        }

        findViewById<TextView>(R.id.tvCreateInvoice).setOnClickListener {
            dismiss()
            listener("createInvoice")
        }

        findViewById<TextView>(R.id.tvChangePrincipal).setOnClickListener {
            dismiss()
            listener("changePrincipal")
        }
        findViewById<TextView>(R.id.tvEditorPlayers).setOnClickListener {
            dismiss()
            listener("editorPlayers")
        }
        findViewById<TextView>(R.id.tvEditor).setOnClickListener {
            dismiss()
            listener("editor")
        }
        findViewById<TextView>(R.id.tvDelete).setOnClickListener {
            dismiss()
            listener("delete")
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_contract_more_popup
    }
}
