/*
 * When the customer filter dialog closes, turns the status arrow back to pull-down and clears
 * choiceCustomerDialog, so the next header tap opens a new dialog.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.widget.ImageView
import com.ixbebex.crm.R

class FilterCustomerDismissHandler(private val listener: FilterDialogClickListener) :
    () -> Unit {
    override fun invoke() {
        listener.activity.findViewById<ImageView>(R.id.img_status)
            .setImageResource(R.mipmap.title_pull_down_icon)
        listener.activity.choiceCustomerDialog = null
    }
}
