/*
 * Spaces out a horizontal RecyclerView's items, converting dp to pixels once at construction.
 */
package com.ixbebex.crm.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A gap of [space] dp after every item of a horizontal list but the last.
 */
class HorizontalItemDecoration(space: Int, context: Context) : RecyclerView.ItemDecoration() {

    /**
     * Rounds to nearest: 8 dp at density 1.5 gives 12 + 0.5, truncated to 12 px.
     */
    private val spacePx = (space * context.resources.displayMetrics.density + 0.5f).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        // Position -1 and the last index get no gap. A null adapter makes last -1, so no item gets
        // one.
        outRect.right = if (position in 0 until last) spacePx else 0
    }
}
