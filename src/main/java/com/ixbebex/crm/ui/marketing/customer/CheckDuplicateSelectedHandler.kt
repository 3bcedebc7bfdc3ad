/*
 * Marks the check-duplicate title selected; the dismiss handler later resets it from the stored
 * position.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.widget.TextView
import com.ixbebex.crm.R

class CheckDuplicateSelectedHandler(private val provider: CheckDuplicatePopupProvider) :
    () -> Unit {
    override fun invoke() {
        provider.activity.findViewById<TextView>(R.id.tv_check_duplicate).isSelected = true
    }
}
