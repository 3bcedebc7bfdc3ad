/*
 * Opens the contract-adding screen prefilled from the sale the detail activity has loaded:
 * customer, leader, contact and sale identity, plus the product total and list.
 */
package com.ixbebex.crm.ui.marketing.sale

import android.content.Intent
import com.ixbebex.crm.ui.marketing.contract.ContractAddActivity
import java.util.ArrayList

class AddContractAction(private val activity: SaleChangeDetailActivity) : () -> Unit {
    override fun invoke() {

        // Nothing happens until saleDetail is set, which InitModelObserver does on a successful
        // load, so a tap before then is ignored.
        if (activity.saleDetail != null) {
            val intent = Intent(activity, ContractAddActivity::class.java).apply {
                putExtra("CUSTOMER_ID", activity.saleDetail!!.customerId)
                putExtra("CUSTOMER_NAME", activity.saleDetail!!.customerName)
                putExtra("LEADER_ID", activity.saleDetail!!.leaderId)
                putExtra("LEADER_NAME", activity.saleDetail!!.leaderName)
                putExtra("CONTACT_ID", activity.saleDetail!!.contactId)
                putExtra("CONTACT_NAME", activity.saleDetail!!.contactName)
                putExtra("SALE_CHANGE_ID", activity.saleDetail!!.id)
                putExtra("SALE_CHANGE_NAME", activity.saleDetail!!.name)
                // With no products loaded, the total is still sent, as an empty string.
                putExtra("TOTAL_PRICE", activity.products?.totalPrice ?: "")
                if (activity.products != null && activity.products!!.chanceGoods != null) {
                    // The goods are copied into an ArrayList because this extra requires that
                    // type.
                    putParcelableArrayListExtra("PRODUCT_LIST", ArrayList(activity.products!!.chanceGoods!!))
                }
            }

            activity.startActivity(intent)
        }
    }
}
