/*
 * Runs when the target rule popup opens. It marks the rule label selected and switches its icon to
 * the upward arrow.
 */
package com.ixbebex.crm.ui.target

import android.widget.TextView

import com.ixbebex.crm.R
import com.ixbebex.crm.util.setImageDrawable

internal class TargetRuleShowListener(private val owner: TargetRuleDialogFactory) : () -> Unit {
    override fun invoke() {
        owner.activity.findViewById<TextView>(R.id.tv_target_rule).isSelected = true
        owner.activity.findViewById<TextView>(R.id.tv_target_rule).setImageDrawable(
                R.mipmap.target_icon, R.mipmap.pull_up_on_icon,
        )
    }
}
