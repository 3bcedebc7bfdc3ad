/*
 * Creates a new UserGoalCompletionFragment each time it is invoked, sharing no state between
 * calls.
 */
package com.ixbebex.crm.ui.target

import com.ixbebex.crm.fragment.UserGoalCompletionFragment

object UserGoalCompletionFragmentFactory : () -> UserGoalCompletionFragment {

    override fun invoke(): UserGoalCompletionFragment {
        return UserGoalCompletionFragment()
    }
}
