/*
 * On dismiss, leaves the check-duplicate title selected only if the stored position is not -1, and
 * clears the activity's dialog reference.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.widget.TextView
import com.ixbebex.crm.R

class CheckDuplicateDismissHandler(private val provider: CheckDuplicatePopupProvider) :
    () -> Unit {
    override fun invoke() {
        provider.activity.findViewById<TextView>(R.id.tv_check_duplicate).isSelected =
            provider.activity.checkDuplicateNamePosition != -1
        provider.activity.checkDuplicateDialog = null
    }
}
