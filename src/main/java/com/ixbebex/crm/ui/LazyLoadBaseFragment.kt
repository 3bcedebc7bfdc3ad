/*
 * Reports a page's first real display once per view. Each trigger (resume, a visible-hint change
 * or a hidden change) leads into dispatchFirstVisible, which checks all the conditions together.
 * The flag is reset when the view is destroyed, so a fragment whose view is rebuilt gets the
 * callback again.
 */
package com.ixbebex.crm.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A fragment that inflates getLayoutRes(), hands the view to initView once it is attached, and
 * calls onFragmentFirstVisible the first time the page is really shown (resumed, not hidden, and
 * the current page of a pager that still uses the visible hint).
 */
abstract class LazyLoadBaseFragment : Fragment() {

    private var firstVisible = true

    abstract fun getLayoutRes(): Int

    open fun initView(view: View) {
    }

    open fun onFragmentFirstVisible() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutRes(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onResume() {
        super.onResume()
        dispatchFirstVisible()
    }

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Hint and hidden changes count only once the fragment is resumed; before that, onResume
        // makes the check.
        if (isResumed) dispatchFirstVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isResumed) dispatchFirstVisible()
    }

    @Suppress("DEPRECATION")
    private fun dispatchFirstVisible() {
        // Under a pager built with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the current page is
        // resumed, so the onResume path decides.
        if (firstVisible && view != null && !isHidden && userVisibleHint) {
            firstVisible = false
            onFragmentFirstVisible()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        firstVisible = true
    }
}
