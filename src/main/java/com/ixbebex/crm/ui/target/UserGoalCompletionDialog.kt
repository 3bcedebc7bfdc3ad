/*
 * Builds the goal-type dropdown under the page header as a ChoiceCustomerDialog that lists
 * activity.dialogList. It is wired to apply a selection, report the current index and handle
 * dismissal, and it passes touches through and closes only from code.
 */
package com.ixbebex.crm.ui.target

import android.widget.ImageView
import android.widget.RelativeLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.ui.marketing.customer.ChoiceCustomerDialog

class UserGoalCompletionDialog(val activity: UserGoalCompletionActivity) : () -> BasePopupView {

    override fun invoke(): BasePopupView {

        return XPopup.Builder(activity).atView(activity.findViewById<RelativeLayout>(R.id.includeHead)).offsetY(-10)
            .isClickThrough(true).dismissOnTouchOutside(false).isDestroyOnDismiss(true).asCustom(
                ChoiceCustomerDialog(activity, activity.dialogList).apply {
                    // The header arrow is switched to point up while the popup is built;
                    // UserGoalDismiss switches it back.
                    activity.findViewById<ImageView>(R.id.img_status)
                        .setImageResource(R.mipmap.title_pull_up_icon)
                    onClick = UserGoalPositionSelected(this@UserGoalCompletionDialog)
                    getSelectPosition = UserGoalPositionGetter(this@UserGoalCompletionDialog)
                    dimssCallBack = UserGoalDismiss(this@UserGoalCompletionDialog)
                }
            )
    }
}
