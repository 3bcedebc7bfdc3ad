/*
 * Immutable record pairing a name with price and count strings and an optional level id.
 */
package com.ixbebex.crm.entity

data class ChanceStatisticsCustomerLevel(
	val name: String,
	val saleChancePrice: String,
	val saleChanceCount: String,
	val customerLevelId: String?
)
