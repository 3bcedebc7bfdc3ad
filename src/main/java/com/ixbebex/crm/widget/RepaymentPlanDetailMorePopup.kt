/*
 * A popup attached to an anchor that offers the actions available for one repayment-plan entry. On
 * creation it shows or hides each action row by the entry's status string and the current user's
 * permissions. It then wires each row to dismiss the popup and report a RepaymentPlanStatus
 * through listener. Restore and delete first ask for confirmation and report only if the user
 * confirms.
 */
package com.ixbebex.crm.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.AttachPopupView
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.RepaymentPlanDetailInfo
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.viewVisibleOrGone
import com.ixbebex.crm.widget.RepaymentPlanDetailMorePopup.RepaymentPlanStatus.*

@SuppressLint("ViewConstructor")
class RepaymentPlanDetailMorePopup(
    context: Context,
    val repaymentPlanDetailInfo: RepaymentPlanDetailInfo
) : AttachPopupView(context) {

    // Must be assigned before any row is tapped; reading it while unset throws
    // UninitializedPropertyAccessException.
    lateinit var listener: (RepaymentPlanStatus) -> Unit

    override fun onCreate() {
        super.onCreate()
        // Visibility is set first and click handlers second; neither step depends on the other.
        initView()
    }

    private fun initView() {
        controlViewVisibility()
        controlViewClickEvents()
    }

    private fun controlViewVisibility() {
        // A status outside the listed strings changes nothing, so every row keeps the visibility
        // given in the layout.
        when (repaymentPlanDetailInfo.status) {
            //回款已收齐  仅保留编辑按钮
            "REPAY" -> {
                // A fully repaid entry can only be edited, and only with the edit permission.
                findViewById<TextView>(R.id.tvAdd).visibility = View.GONE
                findViewById<TextView>(R.id.tvBadDebts).visibility = View.GONE
                findViewById<TextView>(R.id.tvRestore).visibility = View.GONE
                findViewById<TextView>(R.id.tvEditor).visibility =
                    viewVisibleOrGone(AllAuthorityUtil.instant.getRepayPlanEdit())  //编辑权限
                findViewById<TextView>(R.id.tvDelete).visibility = View.GONE
            }
            //未收款
            "UNREPAY" -> {
                // In the unpaid state, every action except restore is shown exactly when its own
                // permission is granted.
                findViewById<TextView>(R.id.tvRestore).visibility = View.GONE
                findViewById<TextView>(R.id.tvAdd).visibility =
                    viewVisibleOrGone(AllAuthorityUtil.instant.getReceiptAdd())
                findViewById<TextView>(R.id.tvBadDebts).visibility =
                    viewVisibleOrGone(AllAuthorityUtil.instant.getReceiptBadDebt())
                findViewById<TextView>(R.id.tvEditor).visibility =
                    viewVisibleOrGone(AllAuthorityUtil.instant.getRepayPlanEdit())  //编辑权限
                findViewById<TextView>(R.id.tvDelete).visibility =
                    viewVisibleOrGone(AllAuthorityUtil.instant.getRepayPlanDelete())
            }
            //部分回款   回款记录/确认坏账/编辑
            "PART_REPAY" -> {
                findViewById<TextView>(R.id.tvAdd).visibility =
                    viewVisibleOrGone(AllAuthorityUtil.instant.getReceiptAdd())
                findViewById<TextView>(R.id.tvBadDebts).visibility =
                    viewVisibleOrGone(AllAuthorityUtil.instant.getReceiptBadDebt())
                // This is like the unpaid state, except that delete is always hidden once part of
                // the amount has come in.
                findViewById<TextView>(R.id.tvRestore).visibility = View.GONE
                findViewById<TextView>(R.id.tvEditor).visibility =
                    viewVisibleOrGone(AllAuthorityUtil.instant.getRepayPlanEdit())  //编辑权限
                findViewById<TextView>(R.id.tvDelete).visibility = View.GONE
            }
            //确认坏账   还原回款
            "BAD_DEBT", "PART_BAD_DEBT" -> {
                // Bad-debt states allow only restore, gated by the revert permission.
                findViewById<TextView>(R.id.tvAdd).visibility = View.GONE
                findViewById<TextView>(R.id.tvBadDebts).visibility = View.GONE
                findViewById<TextView>(R.id.tvRestore).visibility =
                    viewVisibleOrGone(AllAuthorityUtil.instant.getReceiptRevert())
                findViewById<TextView>(R.id.tvEditor).visibility = View.GONE
                findViewById<TextView>(R.id.tvDelete).visibility = View.GONE
            }
        }
    }

    private fun controlViewClickEvents() {
        //回款记录跳转
        findViewById<TextView>(R.id.tvAdd).setOnClickListener {
            // Each handler dismisses first and then reports, so the callback runs while the popup
            // is already closing.
            dismiss()
            listener.invoke(ADD)
        }
        //点击确认坏账
        findViewById<TextView>(R.id.tvBadDebts).setOnClickListener {
            dismiss()
            listener.invoke(BAD_DEBT)
        }

        //回款还原
        findViewById<TextView>(R.id.tvRestore).setOnClickListener {
            dismiss()
            // The confirm dialog is a separate popup built from context, with an empty title.
            // Cancelling reports nothing, and only confirming reaches the listener.
            XPopup.Builder(context).asConfirm("", "确定还原该数据？",
                OnConfirmListener {
                    listener.invoke(RESTORE)
                }).show()
        }
        //编辑回款计划
        findViewById<TextView>(R.id.tvEditor).setOnClickListener {
            dismiss()
            listener.invoke(EDIT)
        }
        //删除回款计划
        findViewById<TextView>(R.id.tvDelete).setOnClickListener {
            dismiss()
            // Delete follows the same pattern: the menu closes and DELETE is reported only from
            // the confirm button.
            XPopup.Builder(context).asConfirm("", "确定删除该数据？",
                OnConfirmListener {
                    listener.invoke(DELETE)
                }).show()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_repayment_plan_detail_more_popup
    }

    // These are the actions reported to listener, not entry statuses. BAD_DEBT here means the user
    // chose to confirm a bad debt.
    enum class RepaymentPlanStatus {
        /**
         * 回款记录
         */
        ADD,

        /**
         * 还原
         */
        RESTORE,

        /**
         * 确认坏账
         */
        BAD_DEBT,

        /**
         * 编辑
         */
        EDIT,

        /**
         * 删除
         */
        DELETE,
    }
}
