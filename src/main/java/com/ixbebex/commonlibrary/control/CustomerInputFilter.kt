package com.ixbebex.commonlibrary.control

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils

/**
 * 自定义EditText输入过滤器类
 */
val halfUp2InputFilter: InputFilter = object : InputFilter {
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // Deletions arrive with an empty source; returning null keeps the edit unchanged.
        if (TextUtils.isEmpty(source)) {
            return null
        }
        val dValue: CharSequence = dest.toString()
        val splitArray = dValue.split("\\.".toRegex())
        if (splitArray.size > 1) {
            val dotValue = splitArray[1]
            // diff is how many inserted characters go beyond two decimals: with "3.45" entered, diff
            // is 1 and the inserted text loses its last character.
            val diff = if ((dotValue.length + (end - start) - 2) > 0) {
                minOf(dotValue.length + (end - start) - 2, end - start)
            } else {
                0
            }
            if (diff > 0) {
                return source?.subSequence(start, end - diff)
            }
        }
        return null
    }
}
