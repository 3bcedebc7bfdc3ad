/*
 * Bottom sheet offering four choices: each one closes the sheet and then passes a fixed key (DAY,
 * WEEK, MONTH or TASK) to listener, while cancel only closes it. listener is lateinit, so it must
 * be set before any choice is tapped.
 */
package com.ixbebex.crm.widget

import android.content.Context

import com.lxj.xpopup.core.BottomPopupView
import com.ixbebex.crm.R
import kotlinx.android.synthetic.main.popup_work_index_bottom.view.*

class WorkBottomPopup(context: Context) : BottomPopupView(context) {

    lateinit var listener : (String) -> Unit

    // Callers set the listener as setListener { }; the JVM name keeps clear of the property setter.
    @JvmName("setListenerBlock")
    fun setListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    override fun getImplLayoutId() = R.layout.popup_work_index_bottom

    override fun onCreate() {
        super.onCreate()

        llDay.setOnClickListener{
            // Dismiss runs first, so the callback fires while the sheet is already closing.
            dismiss()
            listener.invoke("DAY")
        }
        llWeek.setOnClickListener {
            dismiss()
            listener.invoke("WEEK")
        }
        llMonth.setOnClickListener {
            dismiss()
            listener.invoke("MONTH")
        }
        llMyTask.setOnClickListener {
            dismiss()
            listener.invoke("TASK")
        }
        frCancel.setOnClickListener { dismiss() }
    }
}
