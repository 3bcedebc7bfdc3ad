/*
 * Builds the target-rule dropdown popup for UserGoalCompletionActivity. A TargetRulePopupWindow is
 * created, and each of its callback slots gets a listener object that holds this factory and
 * through it reaches the activity. XPopup then anchors the popup under the rule row.
 */
package com.ixbebex.crm.ui.target

import android.widget.LinearLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.widget.TargetRulePopupWindow

class TargetRuleDialog(override val activity: UserGoalCompletionActivity) : TargetRuleDialogFactory, () -> BasePopupView {

    override fun invoke(): BasePopupView {
        val popupWindow = TargetRulePopupWindow(activity)
        popupWindow.onDialogDismiss = TargetRuleDismissListener(this)
        popupWindow.onDialogShow = TargetRuleShowListener(this)
        popupWindow.targetRuleList = TargetRuleListProvider(this)
        popupWindow.targetRuleIdBack = TargetRuleIdProvider(this)
        popupWindow.targetRuleSearch = TargetRuleSearchListener(this)
        popupWindow.onCallBack = TargetRuleSelectListener(this)
        // The popup is stored on the activity before it is built, so asCustom below and any later
        // callers use the same instance.
        activity.targetRulePopupWindow = popupWindow
        return XPopup.Builder(activity).atView(activity.findViewById<LinearLayout>(R.id.layout_target_rule)).offsetY(
            -10
        ).isClickThrough(true).dismissOnTouchOutside(false).isDestroyOnDismiss(true).asCustom(
            activity.targetRulePopupWindow
        )
    }
}
