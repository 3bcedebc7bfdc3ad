/*
 * Supplies a constant true for the popup's content line visibility.
 */
package com.ixbebex.crm.ui.marketing.customer

object CheckDuplicateVisibleProvider : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
