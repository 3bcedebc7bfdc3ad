/*
 * Shows a bottom sheet of department actions: edit, add, an enable or disable toggle, and cancel.
 * onCreate sets the toggle's visibility from showInvail and its text from invalid. It then wires
 * each row to dismiss the sheet before calling that row's lateinit listener.
 */
package com.ixbebex.crm.widget

import android.content.Context
import android.view.View
import android.widget.TextView

import com.lxj.xpopup.core.BottomPopupView
import com.ixbebex.crm.R

class SelectBottomPopup(
    context: Context,
    val invalid: Int,
    val showInvail: Boolean
) : BottomPopupView(context) {

    /**
     * All three listeners must be assigned before their rows are tapped; tvCancel needs none.
     */
    lateinit var editListener: () -> Unit
    lateinit var addListener: () -> Unit
    lateinit var actionListener: () -> Unit

    override fun getImplLayoutId(): Int = R.layout.select_bottom_popup

    override fun onCreate() {
        super.onCreate()

        if (showInvail) {
            findViewById<TextView>(R.id.tvActionDep).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvActionDep).visibility = View.GONE
        }

        // invalid == 1 selects the enabling label and any other value the disabling one; the text
        // is set even when showInvail has hidden the row.
        if (invalid == 1) {
            findViewById<TextView>(R.id.tvActionDep).text = "启用部门"
        } else {
            findViewById<TextView>(R.id.tvActionDep).text = "停用部门"
        }


        // Each handler dismisses the sheet before invoking its listener, so the listener runs
        // after the close has been requested.
        findViewById<TextView>(R.id.tvEditDep).setOnClickListener {
            dismiss()
            this@SelectBottomPopup.editListener.invoke()
        }

        findViewById<TextView>(R.id.tvAddDep).setOnClickListener {
            dismiss()
            this@SelectBottomPopup.addListener.invoke()
        }

        findViewById<TextView>(R.id.tvActionDep).setOnClickListener {
            dismiss()
            this@SelectBottomPopup.actionListener.invoke()
        }

        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
    }
}
