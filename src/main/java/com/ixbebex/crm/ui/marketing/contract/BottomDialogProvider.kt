/*
 * Builds and shows the contract save menu as an XPopup anchored to the title bar's right text. A
 * new contract (contractData null) gets the three save options, each kept only if the user has the
 * matching add permission, plus cancel; an existing contract gets only save and cancel. A tap
 * records the label in bottomClickType, dismisses and clears showBottomDialog, then hands off to
 * the activity's saveContract, first clearing receipt data for the two create-and-continue
 * options.
 */
package com.ixbebex.crm.ui.marketing.contract

import android.graphics.Color
import android.widget.EditText
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.ui.dialog.ShowBottomDialog
import com.ixbebex.crm.ui.marketing.repayment_plan.RepaymentPlanCreateMainActivity
import com.ixbebex.crm.util.AllAuthorityUtil

/**
 * 展示底部弹窗
 */
class BottomDialogProvider(private val activity: ContractAddActivity) :
    () -> BasePopupView {

    override fun invoke(): BasePopupView {
        XPopup.setShadowBgColor(Color.parseColor("#50000000"))
        val builder = XPopup.Builder(activity).atView(activity.titleBarRightTxt)
        val dialog = ShowBottomDialog(activity)
        dialog.builder({
            // With every permission missing, a new contract still gets a list holding only the
            // cancel option.
            if (activity.contractData == null) {
                //新建
                val list = arrayListOf("保存", "保存并创建回款", "保存并创建回款计划", "取消")
                /*合同添加权限的删除*/
                if (!AllAuthorityUtil.instant.getContractAdd()) list.remove("保存")
                /*回款添加权限的删除*/
                if (!AllAuthorityUtil.instant.getReceiptAdd()) list.remove("保存并创建回款")
                /*回款计划添加权限的删除*/
                if (!AllAuthorityUtil.instant.getRepayPlanAdd()) list.remove("保存并创建回款计划")
                list
            } else {
                //更新
                arrayListOf("保存", "取消")
            }
        }) { _: Int, text: String ->
            activity.bottomClickType = text
            // The menu is dismissed before any action runs, so it is gone whatever the save does.
            activity.showBottomDialog?.dismiss()
            activity.showBottomDialog = null

            when (text) {
                "保存" -> {
                    activity.saveContract(true)
                }
                "保存并创建回款" -> {
                    // 清空回款表单列表
                    if (activity.receiptFormList.isNotEmpty()) {
                        activity.receiptFormList.clear()
                    }
                    activity.saveContract()
                }
                "保存并创建回款计划" -> {

                    // Plan rows are cleared only when contractId is set and the adapter holds at
                    // least one row; the total is then recalculated from the emptied list.
                    if (!activity.contractId.isNullOrEmpty()) {
                        // 编辑时清空已有的回款计划
                        if (activity.contractReceiptPlanAdapter.mData.size > 0) {
                            activity.contractReceiptPlanList.clear()
                            activity.contractReceiptPlanAdapter.notifyDataSetChanged()
                            activity.calculateReceiptPlanAmount()
                        }
                    }

                    // Assigned before the save starts; it opens the repayment plan screen with the
                    // customer id (empty string when null), both form names and the value passed
                    // in, then closes this screen.
                    activity.saveContractResult = {
                        // 启动回款计划页面
                        RepaymentPlanCreateMainActivity.start(
                            activity,
                            activity.customerId ?: "",
                            activity.findViewById<TextView>(R.id.tvCustomer).text.toString(),
                            it,
                            activity.findViewById<EditText>(R.id.etContractName).text.toString()
                        )
                        activity.finish()
                    }
                    activity.saveContract(true)
                }
                "取消" -> activity.showBottomDialog?.dismiss()
            }
        }
        return builder.asCustom(dialog).show()
    }

}
