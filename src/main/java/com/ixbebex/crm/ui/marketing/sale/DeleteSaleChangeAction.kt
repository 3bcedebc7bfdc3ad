/*
 * Shows a confirm dialog and, only on confirm, asks the activity's view model to delete the sale
 * opportunity named by the launching intent's SALE_ID extra.
 */
package com.ixbebex.crm.ui.marketing.sale

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.ixbebex.crm.R

class DeleteSaleChangeAction(private val activity: SaleChangeDetailActivity) : () -> Unit {
    override fun invoke() {
        XPopup.Builder(activity)
                .asConfirm(
                        "",
                        "是否确定删除当前销售机会？",
                        "取消",
                        "确认",
                        OnConfirmListener {
                            // The !! throws if the activity was started without SALE_ID.
                            activity.saleViewModel.delSaleChange(activity.intent.getStringExtra("SALE_ID")!!)
                        },
                        OnCancelListener {
                        }, false, R.layout.dialog_layout)
                .show()
    }
}
