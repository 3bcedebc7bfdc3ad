/*
 * Immutable value holding one page index, with data class equals, hashCode and copy.
 */
package com.valdato.chat.message

data class ChangePage(
    val index: Int
)
