/*
 * Pairs a name with mutable state; isSelect defaults to false and position to -1.
 */
package com.ixbebex.crm.entity

data class WeekEntity(
    val name: String, var isSelect : Boolean = false, var position : Int = -1
)
