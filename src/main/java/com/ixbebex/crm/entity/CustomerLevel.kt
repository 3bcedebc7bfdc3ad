/*
 * Holds one customer level; id may be null, and check and color can change after creation.
 */
package com.ixbebex.crm.entity

data class CustomerLevel(
    val id: Int?,
    val name: String,
    val weight: Int,
    var check: Boolean = false,
    var color:String=""
)
