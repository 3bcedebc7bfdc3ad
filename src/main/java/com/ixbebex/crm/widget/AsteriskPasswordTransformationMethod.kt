/*
 * Masks a password field by wrapping its text in a view-only sequence of equal length whose every
 * character reads as '*'.
 */
package com.ixbebex.crm.widget

import android.text.method.PasswordTransformationMethod
import android.view.View

/**
 * Shows a password as asterisks instead of the platform's dots.
 */
class AsteriskPasswordTransformationMethod : PasswordTransformationMethod() {

    override fun getTransformation(source: CharSequence, view: View): CharSequence = AsteriskCharSequence(source)

    /**
     * Wraps the source without copying it. Its length follows the live source, and subSequence
     * wraps the matching slice, so ranges taken from the mask match ranges in the real text.
     */
    private class AsteriskCharSequence(private val source: CharSequence) : CharSequence {
        override val length: Int
            get() = source.length

        override fun get(index: Int): Char = '*'

        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence =
            AsteriskCharSequence(source.subSequence(startIndex, endIndex))

        override fun toString(): String = "*".repeat(length)
    }
}
