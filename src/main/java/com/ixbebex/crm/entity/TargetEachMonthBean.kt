/*
 * Holds one month's target value, completed value and completion rate, all as strings.
 */
package com.ixbebex.crm.entity

data class TargetEachMonthBean(
    val completionRate: String,
    val completionValue: String,
    val month: String,
    val targetValue: String
)
