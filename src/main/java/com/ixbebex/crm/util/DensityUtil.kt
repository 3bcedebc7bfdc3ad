/*
 * Converts dp values to pixels with the system display metrics.
 */
package com.ixbebex.crm.util

import android.content.res.Resources

/**
 * dp to pixels with the screen's density.
 */
object DensityUtil {

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
     * 0.5 = 28.
     */
    fun dp2px(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun dp2px(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
