/*
 * Popup attached to a to-do item that offers edit, share and delete. isCreate decides whether
 * edit, delete and their two divider lines are shown, while share is always visible. Each tap
 * dismisses the popup and then runs the matching callback, so the callbacks for any visible rows
 * must be set before the popup is shown.
 */
package com.ixbebex.crm.ui.work

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.lxj.xpopup.core.AttachPopupView
import com.ixbebex.crm.R

/**
 * 已添加的待办点击后弹出的操作窗口
 */
class ToDoActionDialog(context: Context, val isCreate: Boolean) : AttachPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.to_do_detail_action_dialog

    lateinit var edit: () -> Unit
    lateinit var share: () -> Unit
    lateinit var del: () -> Unit

    override fun onCreate() {
        super.onCreate()

        // Visibility is set explicitly for both cases, so the layout's default visibility does not
        // matter.
        if (isCreate) {
            findViewById<LinearLayout>(R.id.linearEdit).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linearDel).visibility = View.VISIBLE
            findViewById<View>(R.id.line1).visibility = View.VISIBLE
            findViewById<View>(R.id.line2).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.linearEdit).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linearDel).visibility = View.GONE
            findViewById<View>(R.id.line1).visibility = View.GONE
            findViewById<View>(R.id.line2).visibility = View.GONE
        }

        // Listeners are attached even when the rows are hidden. GONE views get no taps, so when
        // isCreate is false only share has to be assigned.
        findViewById<LinearLayout>(R.id.linearEdit).setOnClickListener {
            dismiss()
            edit()
        }
        findViewById<LinearLayout>(R.id.linearShare).setOnClickListener {
            dismiss()
            share()
        }
        findViewById<LinearLayout>(R.id.linearDel).setOnClickListener {
            dismiss()
            del()
        }
    }

}
