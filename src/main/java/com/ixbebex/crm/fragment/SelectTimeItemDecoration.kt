/*
 * Gives every grid cell the same inset on all four sides.
 */
package com.ixbebex.crm.fragment

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of the preset periods in SelectTimeDialog's grid: a gap around every cell.
 */
class SelectTimeItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * 6dp converted to pixels and rounded: at density 3 that is 18.5, truncated to 18. Since both
     * neighbours add their inset, adjacent cells end up 12dp apart.
     */
    private val space = (6 * context.resources.displayMetrics.density + 0.5f).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space, space, space, space)
    }
}
