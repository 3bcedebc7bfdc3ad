/*
 * Shows a single-select bottom popup of customer levels and records the chosen one on the activity
 * as levelId, level and the tvCustomerLevel text, then rechecks canSave.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.ixbebex.crm.R

class CustomerLevelClickListener(var activity: AddCustomerActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val selectBottomPopup = CustomSelectBottomPopup(activity, activity.customerLevel, "客户级别")
        selectBottomPopup.setListener { position ->
            activity.levelId = activity.customerLevel[position].type
            activity.level = activity.customerLevel[position].title
            activity.findViewById<TextView>(R.id.tvCustomerLevel).text = activity.customerLevel[position].title
            // Clearing every flag before setting the chosen one keeps exactly one level checked;
            // picking position 1 of three gives false, true, false.
            for (data in activity.customerLevel) {
                data.check = false
            }
            activity.customerLevel[position].check = true
            activity.canSave()
        }
        XPopup.Builder(activity)
            .atView(activity.findViewById<RelativeLayout>(R.id.relativeCustomerLevel))
            .asCustom(selectBottomPopup)
            .show()
    }

}
