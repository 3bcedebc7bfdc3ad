/*
 * A drop-down menu with a single create-group item that dims the host Activity's window while it
 * is open. Full opacity is restored on every way the popup closes: the item click, the second call
 * to showPopupWindow and the dismiss listener. The caller must assign onClick before the item can
 * be tapped.
 */
package com.ixbebex.crm.im.acitivty

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.ixbebex.crm.R
import com.ixbebex.crm.util.Util

class IMMorePopWindow : PopupWindow {
    /**
     * lateinit, so a tap on create-group before this is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onClick: () -> Unit

    var context: Activity

    constructor(context: Activity) {
        this.context = context
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.im_more_popwindow, null)
        contentView = view
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        // The dimming happens here at construction, before showPopupWindow is ever called.
        Util.setBackgroundAlpha(context, 0.7f)
        update()
        // A transparent background drawable, together with isOutsideTouchable, lets a tap outside
        // the popup dismiss it.
        val dw = ColorDrawable(0)
        setBackgroundDrawable(dw)
        animationStyle = R.style.AnimationMainTitleMore
        val btnCreateGroup = view.findViewById<View>(R.id.btn_create_group)
        btnCreateGroup.setOnClickListener {
            onClick()
            Util.setBackgroundAlpha(this@IMMorePopWindow.context, 1.0f)
            dismiss()
        }
        setOnDismissListener { Util.setBackgroundAlpha(this@IMMorePopWindow.context, 1.0f) }
    }

    /**
     * Works as a toggle: the first call shows the popup below the view, shifted 10 px down, and
     * the next call closes it.
     */
    fun showPopupWindow(view: View?) {
        if (!isShowing) {
            showAsDropDown(view, 0, 10)
        } else {
            Util.setBackgroundAlpha(context, 1.0f)
            dismiss()
        }
    }

    interface OnPopWindowItemClickListener {
        fun onCreateGroup()
    }
}
