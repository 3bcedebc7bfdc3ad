/*
 * Declares a single read-only property, so an implementer only has to hand over the
 * UserGoalCompletionActivity.
 */
package com.ixbebex.crm.ui.target

/**
 * What the target rule popup's listeners (TargetRule*Listener, TargetRule*Provider) reach through:
 * the activity that holds the rule state. TargetRuleDialog builds the popup.
 */
interface TargetRuleDialogFactory {
    val activity: UserGoalCompletionActivity
}
