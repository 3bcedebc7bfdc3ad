package com.ixbebex.crm.entity

/**
 * One page of the per-employee statistics (…/statistics/user).
 */
data class PerformanceBean(
    val current: Int,
    val pages: Int,
    val total: Int,
    val size: Int,
    val records: List<ContractStatisticsUser>
)
