/*
 * Holds target, completion and rate values as strings, plus an optional customer level name and
 * type.
 */
package com.ixbebex.crm.entity

data class TargetLevelCustomerBean(
    val targetValue: String,
    val completionValue: String,
    val completionRate: String,
    val customerLevelName: String?,
    val customerType: String?,
)
