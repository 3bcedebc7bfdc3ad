/*
 * Runs when the target rule popup closes. It clears the activity's popup reference and resets the
 * rule label to unselected with its downward arrow icon.
 */
package com.ixbebex.crm.ui.target

import android.widget.TextView

import com.ixbebex.crm.R
import com.ixbebex.crm.util.setImageDrawable

internal class TargetRuleDismissListener(private val owner: TargetRuleDialogFactory) : () -> Unit {
    override fun invoke() {
        owner.activity.targetRulePopWindow = null
        owner.activity.findViewById<TextView>(R.id.tv_target_rule).isSelected = false
        owner.activity.findViewById<TextView>(R.id.tv_target_rule).setImageDrawable(
                R.mipmap.target_icon, R.mipmap.pull_down_icon,
        )
    }
}
