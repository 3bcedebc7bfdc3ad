/*
 * Bottom sheet offering three delete scopes plus cancel, which reports the chosen scope to a
 * callback as a string key.
 */
package com.ixbebex.crm.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.core.BottomPopupView
import com.ixbebex.crm.R

class DeleteBottomPopup(context: Context) : BottomPopupView(context) {

    /**
     * Must be assigned before any delete row is tapped, because reading an unassigned lateinit
     * property throws UninitializedPropertyAccessException.
     */
    lateinit var listener: (String)->Unit

    // Callers set the listener as setListener { }; the JVM name keeps clear of the property setter.
    @JvmName("setListenerBlock")
    fun setListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_delete_bottom_popup
    }

    /**
     * The rows come from the layout returned by getImplLayoutId, so they can be looked up once
     * here.
     */
    override fun onCreate() {
        super.onCreate()
        val curD = findViewById<TextView>(R.id.tvDeleteCurrent)
        curD.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The popup dismisses before the callback runs. The callback then gets
                // delete_current, delete_current_and_future or delete_all, depending on the row.
                dismiss()
                listener.invoke("delete_current")
            }
        })
        val currentFutureD = findViewById<TextView>(R.id.tvDeleteCurrentAndFuture)
        currentFutureD.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dismiss()
                listener.invoke("delete_current_and_future")
            }
        })
    val all = findViewById<TextView>(R.id.tvDeleteAll)
    all.setOnClickListener(object : View.OnClickListener {
        override fun onClick(p0: View?) {
            dismiss()
            listener.invoke("delete_all")
        }
    })

    // Cancel only dismisses and never calls the listener.
    val cancel = findViewById<TextView>(R.id.tvCancel)
    cancel.setOnClickListener(object : View.OnClickListener {
        override fun onClick(p0: View?) {
            dismiss()
        }
    })
}


}
