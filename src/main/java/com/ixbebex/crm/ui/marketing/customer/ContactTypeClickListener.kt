/*
 * Lets the user pick a contact type from a bottom popup anchored at tvAddContactType and appends
 * it to the activity's contact list. On each selection the adapter grows, canSave rechecks the
 * form, and the list replaces the empty-state hint.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.util.KeyboardUtils
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ContactTypeData
import com.ixbebex.crm.widget.CustomBottomPopup

class ContactTypeClickListener(var activity: AddCustomerActivity):View.OnClickListener {
    override fun onClick(v: View?) {
        KeyboardUtils.hideSoftInput(activity.findViewById<View>(R.id.tvGender))
        val popup = CustomBottomPopup(activity, activity.contactTypeList)
        // Each pick appends a new entry with an empty first field, so choosing the same type twice
        // adds two rows.
        popup.setListener { contactTypeData ->
            activity.contactTypeAdapter.addData(ContactTypeData("",contactTypeData.type,contactTypeData.title))
            activity.canSave()
            activity.findViewById<RecyclerView>(R.id.ctRecyclerView).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.tvNoContactType).visibility = View.GONE

        }
        XPopup.setShadowBgColor(Color.parseColor("#50000000"))
        XPopup.Builder(activity)
                .atView(activity.findViewById<TextView>(R.id.tvAddContactType))
                .asCustom(popup)
                .show()
    }

}
