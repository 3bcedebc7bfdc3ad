/*
 * Gives the popup the activity's checkDuplicateList itself, the same list the item click handler
 * reads.
 */
package com.ixbebex.crm.ui.marketing.customer

class CheckDuplicateListProvider(private val provider: CheckDuplicatePopupProvider) :
    () -> MutableList<String> {
    override fun invoke(): MutableList<String> {
        return provider.activity.checkDuplicateList
    }
}
