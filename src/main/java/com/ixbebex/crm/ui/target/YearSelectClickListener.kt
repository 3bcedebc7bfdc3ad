/*
 * Handles taps on the year selector of TargetManagerUserActivity and keeps the shown year, the
 * options icon and the list in step with the choice. All the state lives on the activity. The
 * listener reads and writes its popup fields, year and lockYear, then calls its request to reload.
 */
package com.ixbebex.crm.ui.target

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomerType
import com.ixbebex.crm.ui.marketing.customer.ChoiceCustomerTypeDialog
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.viewVisibleOrGone

/**
 * 年份选择: opens the list of fiscal years of the rule. Picking one shows it, sets the options
 * icon for that year's lock state and reloads the list for it.
 */
internal class YearSelectClickListener(
    private val activity: TargetManagerUserActivity,
    private val years: List<CustomerType>
) : View.OnClickListener {

    /**
     * A fresh dialog is built on every tap from the years given at construction.
     */
    override fun onClick(v: View?) {
        // Only one overlay at a time: the options popup and an earlier year list are closed first.
        activity.customerMorePopup?.dismiss()
        activity.customerMorePopup = null
        activity.selectYearDialog?.dismiss()
        // The dialog is stored on the activity so that later taps and other overlays can close it.
        // The dismiss callback drops that reference once the dialog closes.
        activity.selectYearDialog = ChoiceCustomerTypeDialog(activity, years).apply {
            dimssCallBack = { activity.selectYearDialog = null }
            // position indexes the same years list the dialog was built from. The options icon is
            // shown or hidden by the authority check, which is given whether the chosen year is in
            // lockYear.
            onClick = { position ->
                activity.selectDialog = true
                activity.year = years[position].key
                activity.findViewById<TextView>(R.id.yearTv).text = activity.year
                activity.findViewById<ImageView>(R.id.imgOpt).visibility = viewVisibleOrGone(
                    AllAuthorityUtil.instant.targetUnOperationAuthority(activity.lockYear.contains(activity.year))
                )
                activity.request()
            }
        }
        activity.selectYearDialog?.show()
    }
}
