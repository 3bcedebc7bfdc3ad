/*
 * Builds a dropdown PopupWindow with schedule and task entries and forwards taps to an optional
 * listener. It passes 0.7 to Util.setBackgroundAlpha for the activity as soon as it is
 * constructed, not when shown; the dismiss listener passes 1 back whichever way the window closes.
 */
package com.ixbebex.crm.widget

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.ixbebex.crm.R
import com.ixbebex.crm.util.Util

class MorePopWindow(var context: Activity, private val listener: OnPopWindowItemClickListener?) : PopupWindow()  {

    init {
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.layout_item_home_more, null)
        contentView = view

        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable plus outside-touchable lets a touch outside or the back key close the window,
        // which still runs the dismiss listener.
        isFocusable = true
        isOutsideTouchable = true

        Util.setBackgroundAlpha(this.context, 0.7f)
        update()

        // Colour 0 is fully transparent ARGB.
        setBackgroundDrawable(ColorDrawable(0))
        animationStyle = R.style.AnimationMainTitleMore

        view.findViewById<View>(R.id.llSchedule).setOnClickListener {
            listener?.onCreateScheduleClick()
            Util.setBackgroundAlpha(this.context, 1f)
            dismiss()
        }

        view.findViewById<View>(R.id.llTask).setOnClickListener {
            listener?.onCreateTaskClick()
            Util.setBackgroundAlpha(this.context, 1f)
            dismiss()
        }

        setOnDismissListener {
            Util.setBackgroundAlpha(this.context, 1f)
        }
    }

    fun showPopupWindow(parent: View) {
        // A second call while showing closes the window instead; when opening, it sits 10 pixels
        // below parent.
        if (!isShowing) {
            showAsDropDown(parent, 0, 10)
        } else {
            Util.setBackgroundAlpha(context, 1f)
            dismiss()
        }
    }

    interface OnPopWindowItemClickListener {
        fun onCreateScheduleClick()
        fun onCreateTaskClick()
    }
}
