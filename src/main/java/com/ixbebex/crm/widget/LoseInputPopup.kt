/*
 * Shows a centered input dialog and passes its result to listener: cancel dismisses and passes an
 * empty string, while confirm passes the typed text and leaves the dialog open.
 */
package com.ixbebex.crm.widget

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.ixbebex.crm.R

class LoseInputPopup(context: Context) : CenterPopupView(context) {

    override fun onCreate() {
        super.onCreate()

        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
            listener.invoke("")
        }

        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            listener.invoke( findViewById<EditText>(R.id.etInput).text.toString())
        }
    }

    /**
     * Must be set before either button is tapped.
     */
    lateinit var listener: (input: String) -> Unit

    override fun getImplLayoutId() = R.layout.layout_popup_input_lost
}
