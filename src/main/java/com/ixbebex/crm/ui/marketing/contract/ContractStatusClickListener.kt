/*
 * Opens a bottom popup, anchored on the status text, that lists the activity's contractStatusList.
 * Picking an item stores its type in contractStatus, shows its title in tvContractStatus and then
 * calls checkChangeSaveStatus.
 */
package com.ixbebex.crm.ui.marketing.contract

import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.lxj.xpopup.XPopup
import com.ixbebex.crm.R
import com.ixbebex.crm.widget.CustomBottomPopup

class ContractStatusClickListener(private val activity: ContractAddActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val customBottomPopup = CustomBottomPopup(activity, activity.contractStatusList)
        customBottomPopup.setListener {
            activity.contractStatus = it.type
            activity.findViewById<TextView>(R.id.tvContractStatus).text = it.title

            activity.checkChangeSaveStatus()
        }

        // The shadow colour is a static XPopup setting, and it is set again on every click.
        XPopup.setShadowBgColor(Color.parseColor("#50000000"))
        XPopup.Builder(activity)
            .atView(activity.findViewById<TextView>(R.id.tvContractStatus))
            .asCustom(customBottomPopup)
            .show()
    }

}
