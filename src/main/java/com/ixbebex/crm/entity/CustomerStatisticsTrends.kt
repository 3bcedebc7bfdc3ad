package com.ixbebex.crm.entity

/**
 * @description   客户统计趋势
 */
data class CustomerStatisticsTrends(val increaseCount: String,
    //客户增长速度百分比
                                    val increaseChainRatio: String)
