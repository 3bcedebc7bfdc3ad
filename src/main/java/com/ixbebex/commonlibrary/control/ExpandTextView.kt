/*
 * setText collapses the text and, once layout has run, reports through the listener whether it can
 * fold. changeTextViewStatus toggles between COLLAPSED_LINES and no limit, telling the listener
 * before and after. Reports are posted because the text's layout only exists after a layout pass.
 */
package com.ixbebex.commonlibrary.control

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text that shows at most COLLAPSED_LINES lines until it is expanded; the listener hears whether
 * the text is long enough to fold (onExpandStateChanged) or not (onLoss).
 */
class ExpandTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    interface OnExpandStateChangeListener {
        fun onExpandStateChanged(textView: TextView?, isExpanded: Boolean)
        fun onChangeStateStart(willExpand: Boolean)
        fun onLoss()
    }

    private var listener: OnExpandStateChangeListener? = null
    private var expanded = false

    init {
        // End ellipsis marks a cut-off last line, which report reads to detect folding.
        ellipsize = TextUtils.TruncateAt.END
    }

    fun setOnExpandStateChangeListener(listener: OnExpandStateChangeListener) {
        this.listener = listener
        // Posting reports to a listener set after the text, once layout exists.
        post { report() }
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        // Any new text starts collapsed.
        expanded = false
        maxLines = COLLAPSED_LINES
        post { report() }
    }

    /** Folds an expanded text, or expands a folded one. */
    fun changeTextViewStatus() {
        // onChangeStateStart gets the target state before the change; onExpandStateChanged gets
        // the new state after it.
        listener?.onChangeStateStart(!expanded)
        expanded = !expanded
        maxLines = if (expanded) Int.MAX_VALUE else COLLAPSED_LINES
        listener?.onExpandStateChanged(this, expanded)
    }

    private fun report() {
        // Returns silently when there is no layout yet.
        val lines = layout?.lineCount ?: return
        // The text can fold if it is expanded, if its last visible line is ellipsized, or if it
        // has more than two lines. Short text gets onLoss.
        val folds = expanded || layout.getEllipsisCount(lines - 1) > 0 || lines > COLLAPSED_LINES
        if (folds) listener?.onExpandStateChanged(this, expanded) else listener?.onLoss()
    }

    companion object {
        private const val COLLAPSED_LINES = 2
    }
}
