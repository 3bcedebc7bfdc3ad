/*
 * Immutable holder linking an integer ruleId to commission ratio, completion condition and rate
 * strings.
 */
package com.ixbebex.crm.entity

data class TargetRulePerCommissionVOS(
	val commissionRatio: String,
	val completionCondition: String,
	val completionRate: String,
	val ruleId: Int
)
