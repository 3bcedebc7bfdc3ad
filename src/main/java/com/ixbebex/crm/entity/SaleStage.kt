package com.ixbebex.crm.entity

/**
 * A sale phase of /crm/sales/phase/query/list as the stage screens use it; phaseStatus is
 * PROCESS, DEAL or LOSE_ORDER, check is the screen's selection.
 */
data class SaleStage(
    val id: String,
    val name: String,
    val code: String,
    val phaseStatus: String,
    var check: Boolean = false
)
