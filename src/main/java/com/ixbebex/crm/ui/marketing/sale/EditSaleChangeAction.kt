/*
 * Opens AddSaleChangeActivity in edit mode with the loaded sale detail and products.
 */
package com.ixbebex.crm.ui.marketing.sale

import android.content.Intent

class EditSaleChangeAction(private val activity: SaleChangeDetailActivity) : () -> Unit {
    override fun invoke() {

        // Both must already be loaded, or the tap is ignored, because the edit screen is handed
        // both.
        if (activity.saleDetail != null && activity.products != null) {
                Intent(activity, AddSaleChangeActivity::class.java)
                        .apply {
                            putExtra("PRODUCT_DATA", activity.products)
                            putExtra("SALE_DATA", activity.saleDetail)
                            putExtra("EDIT_SALE", true)
                        }.run {
                            activity.startActivity(this)
                        }
        }


    }
}
