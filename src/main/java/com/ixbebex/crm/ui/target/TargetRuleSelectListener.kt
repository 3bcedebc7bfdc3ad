/*
 * Applies a chosen target rule. It shows the title on the rule label, stores the id and title on
 * the activity, then reloads the completion rate.
 */
package com.ixbebex.crm.ui.target

import android.widget.TextView

import com.ixbebex.crm.R

internal class TargetRuleSelectListener(private val owner: TargetRuleDialogFactory) : (String, String) -> Unit {
    override fun invoke(title: String, id: String) {
        owner.activity.findViewById<TextView>(R.id.tv_target_rule).text = title
        owner.activity.targetRuleId = id
        owner.activity.targetRuleStr = title
        owner.activity.getTargetCompletionRate()
    }
}
