/*
 * A partial-shadow XPopup that offers three search fields. Each tap closes the popup and then
 * reports a field key, either conRemark, nickname or wechatNO, through onClick.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Context
import android.widget.TextView
import com.lxj.xpopup.impl.PartShadowPopupView
import com.ixbebex.crm.R

class SelectTypeDialog(context: Context):PartShadowPopupView(context) {
    lateinit var dismissCallback:(()->Unit)
    lateinit var onClick:((String)->Unit)
    override fun getImplLayoutId(): Int {
        return R.layout.select_type_dialog
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<TextView>(R.id.tvAligen).setOnClickListener {
            dismiss()
            onClick.invoke("conRemark")
        }
        findViewById<TextView>(R.id.tvNickName).setOnClickListener {
            dismiss()
            onClick.invoke("nickname")
        }
        findViewById<TextView>(R.id.tvWxId).setOnClickListener {
            dismiss()
            onClick.invoke("wechatNO")
        }

    }

    /**
     * Dismissals through this method, including the option taps, run dismissCallback before
     * onClick is invoked, so both callbacks must be set before the popup is used.
     */
    override fun dismiss() {
        super.dismiss()
        dismissCallback.invoke()
    }
}
