/*
 * Returns the target rule id currently stored on the owner's activity.
 */
package com.ixbebex.crm.ui.target

internal class TargetRuleIdProvider(private val owner: TargetRuleDialogFactory) : () -> String {
    override fun invoke() = owner.activity.targetRuleId
}
