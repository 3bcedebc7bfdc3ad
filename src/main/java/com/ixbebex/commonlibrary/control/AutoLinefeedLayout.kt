/*
 * onMeasure and onLayout walk the visible children with the same wrap rule, so the height measured
 * matches the positions laid out: a change to one needs the same change in the other. GONE
 * children take no space.
 */
package com.ixbebex.commonlibrary.control

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

/**
 * Lays its children out left to right and starts a new line where the next child does not fit.
 */
class AutoLinefeedLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        // Children are measured with the parent's specs, so each one fits within the parent's
        // width minus padding.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        var x = 0
        var lineHeight = 0
        var height = 0
        var widest = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            // A child wraps only when the line already holds something, so a child wider than the
            // row still gets its own line instead of looping. With room 100 and widths 60, 50 and
            // 30, the lines hold 60 and then 50+30.
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                height += lineHeight
                x = 0
                lineHeight = 0
            }
            x += child.measuredWidth
            // The widest line sets the width asked for; resolveSize then caps it by the parent's
            // spec.
            widest = maxOf(widest, x)
            lineHeight = maxOf(lineHeight, child.measuredHeight)
        }
        height += lineHeight
        setMeasuredDimension(
            resolveSize(widest + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The width comes from the final bounds, not the spec, so wrapping follows the size
        // actually given.
        val maxWidth = r - l - paddingLeft - paddingRight
        var x = 0
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                y += lineHeight
                x = 0
                lineHeight = 0
            }
            child.layout(paddingLeft + x, y, paddingLeft + x + child.measuredWidth, y + child.measuredHeight)
            x += child.measuredWidth
            lineHeight = maxOf(lineHeight, child.measuredHeight)
        }
    }
}
