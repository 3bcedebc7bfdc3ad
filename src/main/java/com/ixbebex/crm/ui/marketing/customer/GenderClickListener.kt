/*
 * Lets the user choose a gender from a bottom popup anchored at the gender row, storing the
 * option's type in activity.gender and its title in tvGender.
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

class GenderClickListener(var activity: AddCustomerActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        // tvGender is only the view passed in to hide the soft keyboard before the popup opens.
        KeyboardUtils.hideSoftInput(activity.findViewById<View>(R.id.tvGender))
        val popup = CustomBottomPopup(activity, activity.genderList)
        popup.setListener { it ->
            activity.findViewById<TextView>(R.id.tvGender).text = it.title
            activity.gender = it.type
        }
        XPopup.setShadowBgColor(Color.parseColor("#50000000"))
        XPopup.Builder(activity)
                .atView(activity.findViewById<LinearLayout>(R.id.llCustomerGender))
                .asCustom(popup)
                .show()
    }

}
