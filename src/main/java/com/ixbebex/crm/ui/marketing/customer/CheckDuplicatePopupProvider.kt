/*
 * Builds the check-duplicate popup as an XPopup anchored at the tv_check_duplicate title. The
 * popup hosts a FilterPopupWindowDialog, and small handler and provider objects set how it
 * behaves. Handlers that need activity state get this provider and reach the activity through it,
 * while constant settings are shared singletons.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.ui.marketing.repayment_plan.dialog.FilterPopupWindowDialog

class CheckDuplicatePopupProvider(val activity: AllCustomerActivity) : () -> BasePopupView {
    override fun invoke(): BasePopupView {
        // Outside touches do not close it, touches pass through to the page, and the popup view is
        // destroyed once dismissed.
        return XPopup.Builder(activity)
            .atView(activity.findViewById<TextView>(R.id.tv_check_duplicate))
            .isClickThrough(true)
            .dismissOnTouchOutside(false)
            .isDestroyOnDismiss(true)
            .asCustom(FilterPopupWindowDialog(activity).also {
                // The first five arguments are positional, so their order must match the builder's
                // parameters.
                it.builder(
                    CheckDuplicateDismissHandler(this),
                    CheckDuplicateSelectedHandler(this),
                    CheckDuplicateItemClickHandler(this),
                    CheckDuplicatePositionProvider(this),
                    CheckDuplicateEnabledProvider,
                    customizeSelectIcon = CheckDuplicateIconProvider,
                    dialogContentLineVisible = CheckDuplicateVisibleProvider,
                    dialogContentLineMargin = CheckDuplicateZeroProvider,
                    list = CheckDuplicateListProvider(this)
                )
            })
    }
}
