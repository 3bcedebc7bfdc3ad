/*
 * Lets the user pick a customer type from a bottom popup and applies it to the add-customer form.
 * The selected type decides whether the gender row is shown: only the value PERSONAL keeps it,
 * while any other type hides it and wipes the gender already chosen, after which canSave rechecks
 * the form.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.util.KeyboardUtils
import com.ixbebex.crm.R
import com.ixbebex.crm.widget.CustomBottomPopup

class CustomerTypeClickListener(var activity: AddCustomerActivity):View.OnClickListener {
    override fun onClick(v: View?) {
        KeyboardUtils.hideSoftInput(activity.findViewById<View>(R.id.tvGender))
        val popup = CustomBottomPopup(activity , activity.customerTypeList)
        popup.setListener { it ->
            activity.findViewById<TextView>(R.id.tvCustomerType).text = it.title
            activity.customerType = it.type
            if (activity.customerType == "PERSONAL") {
                activity.findViewById<View>(R.id.viewDivider).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llCustomerGender).visibility = View.VISIBLE
            } else {
                activity.findViewById<View>(R.id.viewDivider).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.llCustomerGender).visibility = View.GONE
                // Clearing both the stored gender and its label keeps a hidden gender from being
                // carried into a non-personal customer.
                activity.gender = ""
                activity.findViewById<TextView>(R.id.tvGender).text = ""
            }
            activity.canSave()
        }
        XPopup.setShadowBgColor(Color.parseColor("#50000000"))
        XPopup.Builder(activity)
                .atView(activity.findViewById<LinearLayout>(R.id.llCustomerType))
                .asCustom(popup)
                .show()
    }

}
