/*
 * Tells the goal-type popup which list index the activity has selected.
 */
package com.ixbebex.crm.ui.target

class UserGoalPositionGetter(private val dialog: UserGoalCompletionDialog) : () -> Int {

    override fun invoke(): Int {
        return dialog.activity.userGoalCompletionPosition
    }
}
