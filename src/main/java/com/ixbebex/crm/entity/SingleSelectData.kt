/*
 * Holds one option of a single-choice list, with its selection flag and type.
 */
package com.ixbebex.crm.entity

data class SingleSelectData(
    val name: String,
    var isSelect: Boolean = false,
    var type: String,
)
