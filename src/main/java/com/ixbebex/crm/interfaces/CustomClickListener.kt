/*
 * Passes every click to onSingleClick with a flag instead of dropping repeats, so the subclass
 * decides what a too-quick click does.
 */
package com.ixbebex.crm.interfaces

import android.view.View

/**
 * A click listener that tells a click from a repeated one: onSingleClick gets true when at least
 * MIN_CLICK_DELAY_TIME ms have passed since the last accepted click, false for a click in between.
 */
abstract class CustomClickListener : View.OnClickListener {
    private var lastClickTime = 0L

    override fun onClick(v: View?) {
        val now = System.currentTimeMillis()
        // Rejected clicks do not move lastClickTime. Clicks at 5000, 5600 and 6000 ms give true,
        // false and true, because 6000 − 5000 = 1000 meets the limit.
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now
            onSingleClick(true)
        } else {
            onSingleClick(false)
        }
    }

    abstract fun onSingleClick(fast: Boolean)

    companion object {
        const val MIN_CLICK_DELAY_TIME = 1000L
    }
}
