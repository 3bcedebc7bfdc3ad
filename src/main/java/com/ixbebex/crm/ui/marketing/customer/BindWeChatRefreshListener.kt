/*
 * Called by the bind popup with the selected id, the list customer id and an avatar; it stores the
 * avatar and row position on the activity, then sends the bind request through the view model.
 */
package com.ixbebex.crm.ui.marketing.customer

class BindWeChatRefreshListener(
    private val factory: BindWeChatPopupWindowFactory,
    private val position: Int
) : (String, String, String) -> Unit {
    override fun invoke(selectUserId: String, listUserId: String, selectUserAvatar: String) {
        val map = mapOf(
            "customerId" to listUserId,
            "externalId" to selectUserId
        )
        factory.activity.selectUserAvatar = selectUserAvatar
        factory.activity.bindWeChatPosition = position
        // fromSea picks the sea request over the regular one; both get the same map.
        if (factory.activity.fromSea)
            factory.activity.allCustomerViewModel.bindWeChatCustomerSea(map)
        else if (!factory.activity.fromSea)
            factory.activity.allCustomerViewModel.bindWeChatCustomer(map)
    }
}
