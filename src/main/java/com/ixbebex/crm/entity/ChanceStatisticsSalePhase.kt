/*
 * Immutable record pairing a name with a count string and an optional phase id.
 */
package com.ixbebex.crm.entity

data class ChanceStatisticsSalePhase(
	val name: String,
	val saleChanceCount: String,
	val salePhaseId: String?
)
