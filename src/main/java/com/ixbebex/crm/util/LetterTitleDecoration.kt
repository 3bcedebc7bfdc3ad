/*
 * Draws section titles in a RecyclerView by reserving space above some rows and painting into it.
 * letterAt decides, for one adapter position, whether that row starts a letter group.
 * getItemOffsets uses it to push such rows down by itemHeight, and onDraw uses it again to fill
 * that gap with the bar and the letter. Because both rely on letterAt, any change to it changes
 * spacing and drawing together.
 */
package com.ixbebex.crm.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.adapter.UserAddAdapter

/**
 * Letter titles of a people list: above the first row of each initial a bar with that letter.
 * It reads the letters from a UserAddAdapter; other adapters (which draw their own letter rows)
 * get no titles.
 */
class LetterTitleDecoration(private val attributes: TitleAttributes) : RecyclerView.ItemDecoration() {

    /**
     * The sizes are converted once, from dp and from sp for the text size, with the given
     * context's metrics. The fields stay writable, so callers can restyle them before the list is
     * drawn.
     */
    class TitleAttributes(context: Context) {
        private val density = context.resources.displayMetrics.density
        var itemHeight = (28 * density).toInt()
        var textPadding = 16 * density
        var textSize = 13 * context.resources.displayMetrics.scaledDensity
        var textColor = Color.parseColor("#999999")
        var backgroundColor = Color.parseColor("#F4F4F4")
    }

    /**
     * One paint is reused for every bar and letter. Its colour is switched between background and
     * text before each draw.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private fun letterAt(parent: RecyclerView, position: Int): String? {
        val adapter = parent.adapter as? UserAddAdapter ?: return null
        // Positions outside the data get no title, and that includes the negative position of a
        // view being removed.
        if (position < 0 || position >= adapter.getDataList().size) return null
        val letter = adapter.getSortLetters(position)
        if (letter.isNullOrEmpty()) return null
        // Only the row at the first position of its letter gets the title. With the letters A, A,
        // B at positions 0 to 2, rows 0 and 2 get bars.
        return if (adapter.getSortLettersFirstPosition(letter) == position) letter else null
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.set(0, if (letterAt(parent, position) != null) attributes.itemHeight else 0, 0, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        paint.textSize = attributes.textSize
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val letter = letterAt(parent, parent.getChildAdapterPosition(child)) ?: continue
            // The bar fills the gap reserved above the child, from child.top - itemHeight down to
            // child.top, across the list's width inside its horizontal padding.
            val bottom = child.top.toFloat()
            val top = bottom - attributes.itemHeight
            paint.color = attributes.backgroundColor
            c.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), bottom, paint)
            paint.color = attributes.textColor
            // ascent is negative, so this centres the text. With itemHeight 28, ascent -10 and
            // descent 3, the baseline is top + (28 - 3 + 10) / 2 = top + 17.5.
            val baseline = top + (attributes.itemHeight - paint.descent() - paint.ascent()) / 2
            c.drawText(letter, parent.paddingLeft + attributes.textPadding, baseline, paint)
        }
    }
}
