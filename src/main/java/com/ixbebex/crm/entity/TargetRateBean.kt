/*
 * Groups target, completion and achievement figures, each kept as a String.
 */
package com.ixbebex.crm.entity

data class TargetRateBean(
    val achievement: String,
    val completionRate: String,
    val completionValue: String,
    val targetValue: String
)
