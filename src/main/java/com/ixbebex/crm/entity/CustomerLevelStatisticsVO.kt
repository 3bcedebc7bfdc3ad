package com.ixbebex.crm.entity

//客户状态统计
data class CustomerLevelStatisticsVO(
    val phaseName: String,
    val phaseCustomerCount: String,
    val customerPhaseId: String?
)
