/*
 * Opens a bottom popup anchored to the payment type field that lists payTypeList. A chosen entry's
 * type code goes to payType and its title into the field.
 */
package com.ixbebex.crm.ui.marketing.contract

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.ixbebex.crm.R
import com.ixbebex.crm.widget.CustomBottomPopup

/**
 * 支付方式监听器
 */
class PayTypeClickListener(private val activity: ContractAddActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val customBottomPopup = CustomBottomPopup(
            activity,
            activity.payTypeList
        )
        // The code is what gets stored; the title is only for display.
        customBottomPopup.setListener { childData ->
            activity.payType = childData.type
            activity.findViewById<TextView>(R.id.tvPayType).text = childData.title
        }
        //全局修改点击阴影的颜色
        XPopup.setShadowBgColor(Color.parseColor("#50000000"))
        // The anchor is the payment type text view, found by id.
        XPopup.Builder(activity).atView(activity.findViewById<TextView>(R.id.tvPayType)).asCustom(customBottomPopup).show()
    }
}
