/*
 * Shows a bottom popup, built with XPopup from the share_bottom_dialog layout, with two share rows
 * and a cancel row. Callers assign the two callbacks, which run when their row is tapped, and
 * cancel dismisses the popup.
 */
package com.ixbebex.crm.ui.card

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.lxj.xpopup.core.BottomPopupView
import com.ixbebex.crm.R

class ShareBottomDialog(context: Context) : BottomPopupView(context) {
    /**
     * Null by default, so a tap on its row does nothing until a callback is assigned; the popup is
     * not dismissed after the callback runs.
     */
    var shareWxOnClick:(()->Unit)?=null
    var shareQQOnClick:(()->Unit)?=null
    override fun onCreate() {
        super.onCreate()
        findViewById<LinearLayout>(R.id.shareWx)
            .setOnClickListener {
                shareWxOnClick?.invoke()
            }
        findViewById<LinearLayout>(R.id.shareQQ).setOnClickListener {
            shareQQOnClick?.invoke()
        }


        findViewById<TextView>(R.id.tvCancle).setOnClickListener {
            dismiss()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.share_bottom_dialog
    }
}
