/*
 * Makes a GridView report the height of all its rows by replacing the parent's height limit with
 * an AT_MOST spec whose bound is effectively unlimited.
 */
package com.ixbebex.crm.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * A GridView that takes the full height of its rows, so it can sit inside a scrolling parent
 * (or a ViewFlipper) without scrolling itself. isOnMeasure is true while it measures its
 * children, so an adapter (CalendarAdapter) can skip binding for those passes.
 */
class MyGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GridView(context, attrs, defStyleAttr) {

    var isOnMeasure = false

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        isOnMeasure = true
        // Int.MAX_VALUE shr 2 is the largest size that fits the spec's size bits alongside its two
        // mode bits.
        val expandSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, expandSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Layout follows measuring, so clearing the flag here limits it to measure passes.
        isOnMeasure = false
        super.onLayout(changed, l, t, r, b)
    }
}
