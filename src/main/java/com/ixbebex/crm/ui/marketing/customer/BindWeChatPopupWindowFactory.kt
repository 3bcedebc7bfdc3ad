/*
 * Creates a BindWeChatPopupWindow for one row using the activity's fromSea flag, and hooks its
 * refresh callback to a listener that keeps that row position.
 */
package com.ixbebex.crm.ui.marketing.customer

import com.ixbebex.crm.widget.BindWeChatPopupWindow

class BindWeChatPopupWindowFactory(val activity: AllCustomerActivity) :
    (Int) -> BindWeChatPopupWindow {
    override fun invoke(position: Int): BindWeChatPopupWindow {
        return BindWeChatPopupWindow(activity, activity.fromSea).apply {
            onRefreshListData = BindWeChatRefreshListener(this@BindWeChatPopupWindowFactory,position)
        }
    }
}
