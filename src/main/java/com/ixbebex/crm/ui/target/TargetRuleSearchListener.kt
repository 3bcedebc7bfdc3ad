/*
 * Stores the search text on the activity, then reloads the target rule list.
 */
package com.ixbebex.crm.ui.target

internal class TargetRuleSearchListener(private val owner: TargetRuleDialogFactory) : (String) -> Unit {
    override fun invoke(it: String) {
        owner.activity.targetRuleSearch = it
        owner.activity.getTargetRuleList()
    }
}
