/*
 * Supplies RecyclerView item offsets that give equal gaps between grid cells.
 */
package com.ixbebex.crm.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps in a grid of [spanCount] columns: [rowSpacing] dp between rows and [columnSpacing] dp
 * between columns, none at the outer edges, every cell keeping the same width.
 */
class GridSpaceItemDecoration(
    private val spanCount: Int,
    rowSpacing: Int,
    columnSpacing: Int
) : RecyclerView.ItemDecoration() {

    /**
     * Both spacings are converted from dp to pixels once, at construction.
     */
    private val rowSpace = DensityUtil.dp2px(rowSpacing)
    private val columnSpace = DensityUtil.dp2px(columnSpacing)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view that is being removed has no adapter position (a negative value) and gets no
        // offsets.
        if (position < 0) return
        val column = position % spanCount
        // Each cell gives up (spanCount - 1) * columnSpace / spanCount in total, split so that the
        // gaps between neighbours all come to columnSpace.
        outRect.left = column * columnSpace / spanCount
        // With spanCount 3 and columnSpace 30, column 0 gets left 0 and right 20, column 1 gets 10
        // and 10, and column 2 gets 20 and 0. Every pair of neighbours adds up to 30, and each
        // cell loses 20. The column comes from position % spanCount, so every item has to span
        // exactly one column.
        outRect.right = columnSpace - (column + 1) * columnSpace / spanCount
        // Only the first row, positions 0 to spanCount - 1, has no gap above it.
        outRect.top = if (position >= spanCount) rowSpace else 0
    }
}
