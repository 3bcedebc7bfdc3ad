/*
 * Returns the activity's checkDuplicateNamePosition, set by the item click handler.
 */
package com.ixbebex.crm.ui.marketing.customer

class CheckDuplicatePositionProvider(private val provider: CheckDuplicatePopupProvider) :
    () -> Int {
    override fun invoke(): Int {
        return provider.activity.checkDuplicateNamePosition
    }
}
