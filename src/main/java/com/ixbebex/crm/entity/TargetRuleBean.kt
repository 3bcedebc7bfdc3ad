/*
 * Immutable holder of a Record list with current, pages, size and total integers.
 */
package com.ixbebex.crm.entity

data class TargetRuleBean(
	val current: Int,
	val pages: Int,
	val records: List<Record>,
	val size: Int,
	val total: Int
)
