/*
 * After each layout it shrinks the text size in 1px steps until the text fits the inner width or
 * reaches MIN_SIZE. The size only goes down, since each pass starts from the current size.
 */
package com.ixbebex.commonlibrary.control

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

/**
 * A one-line text that shrinks its size until the text fits the width.
 */
class AutoFitTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Zero or negative room, from no width or padding, and empty text are left as they are.
        val room = width - paddingLeft - paddingRight
        val content = text.toString()
        if (room <= 0 || content.isEmpty()) return
        val original = textSize
        var size = original
        // Measures on the shared paint, restoring the original before setTextSize. For example,
        // 120px of text at 14px in 100px of room drops until it fits, stopping at 8px even if it
        // still overflows.
        while (size > MIN_SIZE && paint.measureText(content) > room) {
            size -= 1f
            paint.textSize = size
        }
        if (size != original) {
            paint.textSize = original
            // Pixel units match textSize, which Android reports in pixels.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        }
    }

    companion object {
        private const val MIN_SIZE = 8f
    }
}
