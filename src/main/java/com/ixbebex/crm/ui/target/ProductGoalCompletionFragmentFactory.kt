/*
 * Supplies a new ProductCompletionFragment each time it is invoked.
 */
package com.ixbebex.crm.ui.target

import com.ixbebex.crm.fragment.ProductCompletionFragment

internal object ProductGoalCompletionFragmentFactory : () -> ProductCompletionFragment {
    override fun invoke() = ProductCompletionFragment()
}
