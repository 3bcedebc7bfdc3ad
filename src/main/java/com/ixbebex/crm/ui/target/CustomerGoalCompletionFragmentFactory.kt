/*
 * Supplies a new CustomerGoalCompletionFragment each time it is invoked.
 */
package com.ixbebex.crm.ui.target

import com.ixbebex.crm.fragment.CustomerGoalCompletionFragment

internal object CustomerGoalCompletionFragmentFactory : () -> CustomerGoalCompletionFragment {
    override fun invoke() = CustomerGoalCompletionFragment()
}
