/*
 * Replaces only the right compound drawable of a text view, loading it from a resource and sizing
 * it to its intrinsic bounds.
 */
package com.ixbebex.crm.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

/**
 * 右侧可带图标的文字控件：setDrawableRight(资源id) 在文字后显示图标，传 0 去掉图标
 */
class TextDrawable @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    fun setDrawableRight(resId: Int) {
        val drawables = compoundDrawables
        val right = if (resId == 0) null else ContextCompat.getDrawable(context, resId)
        // compoundDrawables is ordered left, top, right, bottom, so indexes 0, 1 and 3 keep the
        // other three as they were.
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], right, drawables[3])
    }
}
