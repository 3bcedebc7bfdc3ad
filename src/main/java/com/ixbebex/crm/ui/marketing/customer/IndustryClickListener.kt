/*
 * Shows a single-select bottom popup of industries and records the pick on the activity. The title
 * 其他 reveals r_layout_industry for free text and takes trade from et_industry as it reads at that
 * moment; any other title hides that row, clears et_industry and uses the title itself as trade.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.ixbebex.crm.R

class IndustryClickListener(var activity: AddCustomerActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val selectBottomPopup = CustomSelectBottomPopup(activity, activity.customerTrade, "所属行业")
        selectBottomPopup.setListener { position ->
            activity.tradeId = activity.customerTrade[position].type
            var tvIndustry = activity.findViewById<TextView>(R.id.tvIndustry)
            tvIndustry.text = activity.customerTrade[position].title
            var r_layout_industry = activity.findViewById<RelativeLayout>(R.id.r_layout_industry)
            r_layout_industry.visibility = if (activity.customerTrade[position].title == "其他") View.VISIBLE else View.GONE
            if (activity.customerTrade[position].title != "其他") {
                activity.findViewById<EditText>(R.id.et_industry).setText("")
                activity.trade = activity.customerTrade[position].title
            } else {
                var tradeStr = activity.findViewById<EditText>(R.id.et_industry).text.toString().trim()
                activity.trade = tradeStr
            }
            // Resetting every check flag before marking the chosen position leaves exactly one
            // industry checked in customerTrade.
            for (data in activity.customerTrade) {
                data.check = false
            }
            activity.customerTrade[position].check = true

        }
        XPopup.Builder(activity)
            .atView(activity.findViewById<RelativeLayout>(R.id.relativeIndustry))
            .asCustom(selectBottomPopup)
            .show()
    }
}
