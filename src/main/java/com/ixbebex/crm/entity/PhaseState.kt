package com.ixbebex.crm.entity

/**
 * A sale phase of /crm/sales/phase/query/list as the chance list's phase filter uses it.
 */
data class PhaseState(
    val id: String,
    val name: String,
    val code: String,
    val phaseStatus: String
)
