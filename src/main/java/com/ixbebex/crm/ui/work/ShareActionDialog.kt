/*
 * Bottom popup with notice, share and cancel rows. Each row dismisses the popup first, and notice
 * and share then run their callbacks. The share and notice lambdas must be assigned before those
 * rows are tapped.
 */
package com.ixbebex.crm.ui.work

import android.content.Context
import android.widget.LinearLayout
import com.lxj.xpopup.core.BottomPopupView
import com.ixbebex.crm.R

class ShareActionDialog(context: Context) : BottomPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.share_action_dialog

    /**
     * These are lateinit, so tapping the row before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var share: () -> Unit
    lateinit var notice: () -> Unit

    override fun onCreate() {
        super.onCreate()
        findViewById<LinearLayout>(R.id.linearNotice).setOnClickListener {
            dismiss()
            notice()
        }
        findViewById<LinearLayout>(R.id.linearShare).setOnClickListener {
            dismiss()
            share()
        }
        findViewById<LinearLayout>(R.id.linearCancel).setOnClickListener {
            dismiss()
        }
    }
}
