/*
 * Mutable five-field subscription summary, fully defaulted so it can start empty.
 */
package com.valdato.chat.model

data class SelectSubInfo(
    var id: String = "",
    var name: String = "",
    var descr: String = "",
    var portrait: String = "",
    var subscribe: Boolean = false
)
