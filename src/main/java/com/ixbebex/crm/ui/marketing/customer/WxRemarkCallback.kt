/*
 * Stores the chosen WeChat-remark filter value on the activity.
 */
package com.ixbebex.crm.ui.marketing.customer

/**
 * 筛选：是否已维护微信备注 - 选中回调
 */
internal class WxRemarkCallback(private val activity: AllCustomerActivity) : Function1<Int?, Unit> {
    /**
     * The value is saved as given, including null.
     */
    override fun invoke(integer: Int?) {
        activity.hasWxRemark = integer
    }
}
