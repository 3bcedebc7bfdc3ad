package com.ixbebex.crm.entity

//客户新增统计
data class CustomerStatisticsCount(
    val increaseCount: Int,
    val increaseChainRatio: String
)
