/*
 * Shows a centred confirmation dialog with one button. onCreate puts the constructor's title into
 * tvTitle and makes tvConfirm dismiss the dialog and then invoke listener. listener is lateinit
 * and must be set, directly or through setListener, before the button is tapped.
 */
package com.ixbebex.crm.widget

import android.content.Context
import android.widget.TextView

import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.core.CenterPopupView
import com.ixbebex.crm.R

class SingleConfirmPopup(
    context: Context,
    val title: String
) : CenterPopupView(context) {

    lateinit var listener: () -> Unit

    // Callers set the listener as setListener { }; the JVM name keeps clear of the property setter.
    @JvmName("setListenerBlock")
    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    override fun getImplLayoutId(): Int = R.layout.layout_single_confirm_popup


    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            dismiss()
            this@SingleConfirmPopup.listener.invoke()
        }

    }

    /**
     * Width and height are fixed at 0 here instead of CenterPopupView's values, while the max-size
     * and animator overrides below just return what the superclass gives.
     */
    override fun getPopupWidth(): Int {
        return 0
    }

    override fun getPopupHeight(): Int {
        return 0
    }

    override fun getMaxWidth(): Int {
        return super.getMaxWidth()
    }

    override fun getMaxHeight(): Int {
        return super.getMaxHeight()
    }

    override fun getPopupAnimator(): PopupAnimator {
        return super.getPopupAnimator()
    }
}
