/*
 * Builds an AllCustomerAdapter over the activity's customerInfos and fromSea flag, and wires its
 * onWeCharBindResult to a handler that reaches the activity through this factory.
 */
package com.ixbebex.crm.ui.marketing.customer

class AllCustomerAdapterFactory(val activity: AllCustomerActivity) :
    () -> AllCustomerAdapter {
    override fun invoke(): AllCustomerAdapter {
        return AllCustomerAdapter(
            activity,
            activity.customerInfos,
            activity.fromSea,
            true
        ).apply {
            onWeCharBindResult = AllCustomerWeChatBindHandler(this@AllCustomerAdapterFactory)
        }
    }
}
