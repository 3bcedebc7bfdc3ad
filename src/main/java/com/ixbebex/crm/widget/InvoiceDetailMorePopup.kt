/*
 * Shows an attached menu of invoice actions whose entries depend on the invoice's status and on
 * AllAuthorityUtil permission checks, then reports the chosen action through listener. On creation
 * the visibility pass runs before the click wiring. Each click dismisses the menu first;
 * reverse-approval and edit report at once, while void, restore and delete first open an XPopup
 * confirm dialog and report only if it is confirmed.
 */
package com.ixbebex.crm.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.AttachPopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.InvoiceDetailInfo
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.viewVisibleOrGone

/**
 * 发票详情 - 更多操作弹窗
 */
class InvoiceDetailMorePopup(context: Context, val invoiceDetailInfo: InvoiceDetailInfo) : AttachPopupView(context) {

    /**
     * initView looks up views from getImplLayoutId's layout, so it must run after super.onCreate.
     */
    override fun onCreate() {
        super.onCreate()
        initView()
    }

    // 初始化View（控制显示，设置点击事件）
    private fun initView() {
        controlViewVisibility()
        controlViewClickEvents()
    }

    // 控制布局的显示
    private fun controlViewVisibility() {
        // A status other than the three below sets nothing, so every entry keeps the visibility
        // given in the layout file.
        when (invoiceDetailInfo.status) {

            "REVERSE" ->  {
                findViewById<TextView>(R.id.tvInverse).visibility = View.GONE
                findViewById<TextView>(R.id.tvInvalid).visibility = View.GONE
                findViewById<TextView>(R.id.tvRestore).visibility = View.GONE
                findViewById<TextView>(R.id.tvDelete).visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getInvoiceDelete())
                findViewById<TextView>(R.id.tvEditor).visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getInvoiceEdit())
            }

            "INVALID" -> {
                findViewById<TextView>(R.id.tvInverse).visibility = View.GONE
                findViewById<TextView>(R.id.tvInvalid).visibility = View.GONE
                findViewById<TextView>(R.id.tvEditor).visibility = View.GONE
                findViewById<TextView>(R.id.tvDelete).visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getInvoiceDelete())
                findViewById<TextView>(R.id.tvRestore).visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getInvoiceRevert())
            }

            "NORMAL" -> {
                // Voiding needs isOpenReverse to be 0 as well as the abandon permission, so with
                // isOpenReverse = 1 the entry stays hidden even for a user holding that
                // permission.
                findViewById<TextView>(R.id.tvInvalid).visibility = if(invoiceDetailInfo.isOpenReverse == 0) viewVisibleOrGone(AllAuthorityUtil.instant.getInvoiceAbandon()) else View.GONE
                findViewById<TextView>(R.id.tvRestore).visibility = View.GONE
                findViewById<TextView>(R.id.tvEditor).visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getInvoiceEdit())
                findViewById<TextView>(R.id.tvInverse).visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getInvoiceReverse())
                findViewById<TextView>(R.id.tvDelete).visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getInvoiceDelete())
            }
        }
    }

    // 控制每一布局的点击事件
    private fun controlViewClickEvents() {
        //点击反审批
        findViewById<TextView>(R.id.tvInverse).setOnClickListener {
            // The menu closes before the callback, and in the confirm flows before the dialog is
            // shown, so the two popups are never open together.
            dismiss()
            listener.invoke(InvoiceStatus.INVERSE)
        }

        //点击作废
        findViewById<TextView>(R.id.tvInvalid).setOnClickListener {
            dismiss()

            XPopup.Builder(context)
                .asConfirm("", "确定作废当前发票？") {
                    listener.invoke(InvoiceStatus.INVALID)
                }.show()
        }

        //点击编辑
        findViewById<TextView>(R.id.tvEditor).setOnClickListener {
            dismiss()
            listener.invoke(InvoiceStatus.EDIT)
        }

        //点击还原
        findViewById<TextView>(R.id.tvRestore).setOnClickListener {
            dismiss()

            XPopup.Builder(context)
                .asConfirm("", "确定还原当前发票？") {
                    listener.invoke(InvoiceStatus.RESTORE)
                }.show()
        }

        //点击删除
        findViewById<TextView>(R.id.tvDelete).setOnClickListener {
            dismiss()
            XPopup.Builder(context)
                .asConfirm("", "确定删除当前发票？") {
                    listener.invoke(InvoiceStatus.DELETE)
                }.show()
        }
    }

    // 发票状态
    enum class InvoiceStatus {
        INVERSE,  // 反审批
        INVALID,  // 作废
        EDIT,     // 编辑
        DELETE,   // 删除
        RESTORE   // 还原
    }

    /**
     * Must be assigned before the user taps any entry, because reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: (status: InvoiceStatus) -> Unit

    override fun getImplLayoutId() = R.layout.layout_invoice_detail_more_popup
}
