/*
 * Attached menu with edit and delete rows; it dismisses itself and then passes editor or delete to
 * a callback.
 */
package com.ixbebex.crm.widget

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.lxj.xpopup.core.AttachPopupView
import com.ixbebex.crm.R

class EditorDeletePopup(context: Context) : AttachPopupView(context) {

    /**
     * Must be set before a row is tapped, because reading it unassigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: (String) -> Unit

    // Callers set the listener as setListener { }; the JVM name keeps clear of the property setter.
    @JvmName("setListenerBlock")
    fun setListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_editor_delete_popup
    }

    /**
     * Both rows come from the layout returned by getImplLayoutId, and each one dismisses before
     * invoking the listener.
     */
    override fun onCreate() {
        super.onCreate()
        val edit = findViewById<LinearLayout>(R.id.llEditor)
        edit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dismiss()
                listener.invoke("editor")
            }
        })
        val delete = findViewById<LinearLayout>(R.id.llDelete)
        delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dismiss()
                listener.invoke("delete")
            }
        })
    }
}
