/*
 * Toggles the customer-type filter dialog from the page header. A tap closes the dialog if it is
 * open. Otherwise it closes every other filter popup and opens a new ChoiceCustomerDialog over
 * BusinessConfigure.selectCustomerList, anchored under includeHead. Selection and dismissal go to
 * handlers that reach the activity through this listener.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.lxj.xpopup.XPopup
import com.ixbebex.crm.R
import com.ixbebex.crm.constant.BusinessConfigure

class FilterDialogClickListener(val activity: AllCustomerActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Taps do nothing while homeClick is set.
        if (activity.homeClick) {
            return
        }
        // The dismiss handler nulls this reference, so a non-null value means the dialog was
        // opened and not yet dismissed.
        if (activity.choiceCustomerDialog != null) {
            activity.choiceCustomerDialog?.dismiss();
        } else {
            // Closing the other popups first keeps only one filter popup on screen.
            activity.choiceTimeDialog?.dismiss()
            activity.customerAllTypeDialog?.dismiss()
            activity.customerAllFilterDialog?.dismiss()
            activity.checkDuplicateDialog?.dismiss()
            activity.choiceCustomerDialog =
                ChoiceCustomerDialog(activity, BusinessConfigure.selectCustomerList)
            activity.choiceCustomerDialog?.onClick = FilterCustomerSelectHandler(this)
            activity.choiceCustomerDialog?.dimssCallBack = FilterCustomerDismissHandler(this)
            // The arrow shows pull-up while the dialog is open; the dismiss handler flips it back.
            activity.findViewById<ImageView>(R.id.img_status)
                .setImageResource(R.mipmap.title_pull_up_icon)
            XPopup.Builder(activity)
                .atView(activity.findViewById<RelativeLayout>(R.id.includeHead))
                .offsetY(-10)
                .isClickThrough(true)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .asCustom(activity.choiceCustomerDialog)
                .show()
        }
    }
}
