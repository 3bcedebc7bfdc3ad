// Stand-in for AVLoadingIndicatorView (com.wang.avi), which the registry doesn't serve: a plain
// indeterminate spinner (the platform's) that layouts place, with the fade-out the code calls.
package com.wang.avi

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class AVLoadingIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyle
) : ProgressBar(context, attrs, defStyleAttr) {

    init {
        isIndeterminate = true
    }

    /** Fades the spinner out, then removes it from the layout (GONE). */
    fun smoothToHide() {
        animate().cancel()
        animate().alpha(0f).setDuration(200).withEndAction {
            visibility = GONE
            alpha = 1f
        }.start()
    }
}
