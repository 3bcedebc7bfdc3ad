/*
 * Swaps the height limit the parent gives for a very large AT_MOST one, so GridView adds up all
 * its rows instead of fitting a window.
 */
package com.ixbebex.crm.im.view

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * A grid as tall as all its rows, for use inside a scroll view.
 */
class WrapHeightGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GridView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A MeasureSpec keeps its mode in the top two bits, so the size must fit in the remaining
        // bits; shifting Int.MAX_VALUE right by two gives a size that does.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
