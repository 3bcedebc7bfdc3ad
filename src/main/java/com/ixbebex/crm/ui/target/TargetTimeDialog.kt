/*
 * Builds the time-range dropdown anchored under the time row with XPopup, using a Y offset of -10.
 * Touches pass through to the page behind it, touching outside does not close it, and it is
 * destroyed on dismiss.
 */
package com.ixbebex.crm.ui.target

import android.widget.LinearLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.widget.TargetTimePopupWindow

class TargetTimeDialog(val activity: UserGoalCompletionActivity) : () -> BasePopupView {

    override fun invoke(): BasePopupView {

        return XPopup.Builder(activity).atView(activity.findViewById<LinearLayout>(R.id.layout_time)).offsetY(-10)
            .isClickThrough(true).dismissOnTouchOutside(false).isDestroyOnDismiss(true).asCustom(
                TargetTimePopupWindow(activity).apply {
                    // Each callback wraps this dialog, so the popup reads and writes the
                    // activity's time position, value and custom flag, and restyles the label on
                    // show and dismiss.
                    onDialogDismiss = TargetTimeDismiss(this@TargetTimeDialog)
                    onDialogShow = TargetTimeShow(this@TargetTimeDialog)
                    onSelectPosition = TargetTimePositionGetter(this@TargetTimeDialog)
                    onCallBack = TargetTimeCallBack(this@TargetTimeDialog)
                    onSelectTime = TargetTimeSelectTimeGetter(this@TargetTimeDialog)
                    onSelectCustomize = TargetTimeCustomizeGetter(this@TargetTimeDialog)
                }
            )
    }
}
