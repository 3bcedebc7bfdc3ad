/*
 * When a row asks to bind WeChat, puts that row's customer id, as a string under "id", into the
 * arguments of the popup from bindWeChatPopupWindow(position) and shows it.
 */
package com.ixbebex.crm.ui.marketing.customer

import androidx.core.os.bundleOf

class AllCustomerWeChatBindHandler(private val factory: AllCustomerAdapterFactory) :
    (Int) -> Unit {
    override fun invoke(position: Int) {
        val mData = bundleOf(
            "id" to factory.activity.customerInfos[position].id.toString()
        )
        val dialogFragment = factory.activity.bindWeChatPopupWindow(position)
        dialogFragment.arguments = mData
        dialogFragment.show(factory.activity.supportFragmentManager, "show")
    }
}
