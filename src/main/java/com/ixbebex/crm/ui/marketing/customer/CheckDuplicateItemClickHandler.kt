/*
 * Handles a tap on a check-duplicate option by recording its position and opening
 * CheckCustomerNameActivity with fromSea and a check type.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Intent

class CheckDuplicateItemClickHandler(private val provider: CheckDuplicatePopupProvider) :
    (Int, String) -> Unit {
    override fun invoke(position: Int, type: String) {
        provider.activity.checkDuplicateNamePosition = position
        // The two known labels map to CUSTOMER_NAME and CONTACT; any other label falls through to
        // WX.
        provider.activity.startActivity(
            Intent(provider.activity, CheckCustomerNameActivity::class.java)
                .putExtra("fromSea", provider.activity.fromSea)
                .putExtra(
                    "checkType",
                    when (provider.activity.checkDuplicateList[position]) {
                        "客户名" -> "CUSTOMER_NAME"
                        "联系信息" -> "CONTACT"
                        else -> "WX"
                    }
                )
        )
        // Runs after startActivity, and only if the activity still holds a dialog reference.
        provider.activity.checkDuplicateDialog?.dismiss()
    }
}
