/*
 * Supplies a constant 0 for the popup's content line margin.
 */
package com.ixbebex.crm.ui.marketing.customer

object CheckDuplicateZeroProvider : () -> Int {
    override fun invoke(): Int {
        return 0
    }
}
