/*
 * Opens the people picker to choose the sale's leader, preselecting the current leader once the
 * detail is loaded; request code 2 marks the result.
 */
package com.ixbebex.crm.ui.marketing.sale

import android.content.Intent
import com.ixbebex.crm.ui.mine.PeopleAddActivity2

class SelectLeaderAction(private val activity: SaleChangeDetailActivity) : () -> Unit {
    override fun invoke() {
        val intent = Intent(activity, PeopleAddActivity2::class.java)
        intent.putExtra("PAGE_FROM", "SALE_CHANGE")
        if (activity.saleDetail != null) {
            intent.putExtra("SELECT_ID", activity.saleDetail!!.leaderId)
        }

        activity.startActivityForResult(intent, 2)
    }
}
