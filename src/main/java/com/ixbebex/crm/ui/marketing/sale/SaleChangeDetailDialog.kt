/*
 * An attached popup menu for the sale-opportunity detail screen that shows only the actions the
 * current user is permitted and forwards taps to callbacks set by its owner. In onCreate, each
 * item's visibility comes from its AllAuthorityUtil permission check. The separator lines are then
 * derived from those items' visibility, so the items must be resolved before the lines. Each tap
 * calls its callback and then dismisses the popup. The three create-items share createNewPlan and
 * are told apart by a string key.
 */
package com.ixbebex.crm.ui.marketing.sale

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.core.AttachPopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.viewVisibleOrGone

/**
 * 商机详情右上角弹出dialog
 */
class SaleChangeDetailDialog(context: Context): AttachPopupView(context) {

    /**
     * Each lateinit callback must be assigned before its item is tapped. Reading an unassigned one
     * throws UninitializedPropertyAccessException.
     */
    lateinit var receiveCustomer: () -> Unit
    lateinit var createContract: () -> Unit
    lateinit var assignCharge: () -> Unit
    lateinit var del: () -> Unit
    lateinit var edit: () -> Unit
    /**
     * Receives "create_pay_back", "create_repayment_plan" or "create_bill". Because it is
     * nullable, the three create-items only dismiss the popup when it is unset.
     */
    var createNewPlan: ((String) -> Unit)? = null

    override fun getImplLayoutId(): Int {
        return R.layout.sale_change_detail_dialog
    }

    override fun onCreate() {
        super.onCreate()

        val tvEdit = findViewById<TextView>(R.id.tvEdit).apply {
            visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getSaleChanceEdit())
        }

        val tvDel = findViewById<TextView>(R.id.tvDel).apply {
            visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getSaleChanceDelete())
        }

        val tvAssignCharge = findViewById<TextView>(R.id.tvAssignCharge).apply {
            visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getSaleChanceChangeLeader())
        }

        val tvReceiveCustomer = findViewById<TextView>(R.id.tvReceiveCustomer).apply {
            // 是否有参与编辑权限
            visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getSaleChancePartakeEdit())
        }

        val tvCreateContract = findViewById<TextView>(R.id.tvCreateContract).apply {
            visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getContractAdd())
        }

        val line2 = findViewById<View>(R.id.line2).apply {
            // 编辑与参与编辑都可见时才显示
            visibility = if (tvEdit.visibility == View.VISIBLE && tvReceiveCustomer.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        }
        val line1 = findViewById<View>(R.id.line1).apply {
            // 与新建合同同步显示
            visibility =
                (tvCreateContract.visibility)
        }
        // 创建回款计划
        findViewById<TextView>(R.id.tv_create_repayment_plan).apply {
            visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getRepayPlanAdd())
        }
        //创建发票
        findViewById<TextView>(R.id.tv_create_bill).apply {
            visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getInvoiceAdd())
        }
        //创建收款单
        findViewById<TextView>(R.id.tv_create_pay_back).apply {
            visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getReceiptAdd())
        }



        // Reads tv_create_bill's visibility, which is set above, so this block must stay after it.
        // If assign-charge is hidden, or the bill item is hidden (for example with no invoice
        // permission), line3 is GONE.
        val line3 = findViewById<View>(R.id.line3).apply {
            // 修改负责人/发票
            visibility = if (tvAssignCharge.visibility == View.VISIBLE && this@SaleChangeDetailDialog.findViewById<TextView>(R.id.tv_create_bill).visibility == View.VISIBLE) View.VISIBLE else View.GONE
        }

        tvCreateContract.setOnClickListener {
            // The callback runs before dismiss, so the chosen action starts while the popup is
            // still attached.
            createContract()
            dismiss()
        }

        tvAssignCharge.setOnClickListener {
            assignCharge()
            dismiss()
        }

        tvReceiveCustomer.setOnClickListener {
            receiveCustomer()
            dismiss()
        }

        tvEdit.setOnClickListener {
            edit()
            dismiss()
        }

        tvDel.setOnClickListener {
            del()
            dismiss()
        }

        findViewById<TextView>(R.id.tv_create_pay_back).setOnClickListener {
            createNewPlan?.invoke("create_pay_back")
            dismiss()
        }
        findViewById<TextView>(R.id.tv_create_repayment_plan).setOnClickListener {
            createNewPlan?.invoke("create_repayment_plan")
            dismiss()
        }
        findViewById<TextView>(R.id.tv_create_bill).setOnClickListener {
            createNewPlan?.invoke("create_bill")
            dismiss()
        }


    }
}
