package com.ixbebex.crm.entity

//客户级别统计
data class CustomerStatisticsLevel(
    val name: String,
    val customerCount: String,
    val customerLevelId: String
)
