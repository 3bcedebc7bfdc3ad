/*
 * Opens a bottom selection popup over the activity's customerSource list, anchored at the source
 * row. When an entry is picked, its type goes into sourceId and its title goes into the label. The
 * manual-input row shows only for "其他", and the check mark moves to the picked entry.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.lxj.xpopup.XPopup
import com.ixbebex.crm.R

/**
 * 新增客户—— 点击客户来源监听
 */
class AddCustomerSourceClickListener(val activity: AddCustomerActivity): View.OnClickListener{
    override fun onClick(v: View?) {
        // The popup is built on each click, so it always shows the list as it is at that moment,
        // including the check flags set by the previous pick.
        val customSelect=CustomSelectBottomPopup(activity,activity.customerSource,"客户来源")
        customSelect.setListener { pos ->
            activity.sourceId = activity.customerSource[pos].type
            activity.findViewById<TextView>(R.id.tvCustomerSource).text=activity.customerSource[pos].title
            // Visibility depends on each pick, so choosing another entry after "其他" hides the
            // manual row again.
            activity.findViewById<RelativeLayout>(R.id.r_layout_manual_input_source).visibility =
                if (activity.customerSource[pos].title == "其他") View.VISIBLE else View.GONE
            // Tests the newly picked entry: picking "其他" keeps the trimmed manual text, or "其他"
            // while it is empty; otherwise the manual box is cleared and the picked title is stored.
            if (activity.customerSource[pos].title != "其他"){
                activity.findViewById<EditText>(R.id.et_manual_input_source).setText("")
                activity.source = activity.customerSource[pos].title
            }else{
                activity.source = activity.findViewById<EditText>(R.id.et_manual_input_source).text.toString().trim()
                    .ifEmpty { activity.customerSource[pos].title }
            }
            // Clears every check flag before setting the picked one, so exactly one entry is
            // checked the next time the popup opens.
            for (data in activity.customerSource){
                data.check=false
            }
            activity.customerSource[pos].check=true
        }
        XPopup.Builder(activity).atView(activity.findViewById<LinearLayout>(R.id.relativeCustomerSource)).asCustom(customSelect).show()
    }
}
