/*
 * Code and description pair; the mutable check flag starts false and can be changed after
 * construction.
 */
package com.ixbebex.crm.entity

data class LostReason(
        val code: String,
        val desc: String,
        var check: Boolean = false
)
