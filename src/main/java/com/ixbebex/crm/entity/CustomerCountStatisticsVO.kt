/*
 * Carries contract count and amount statistics, each with its chain ratio, all as strings.
 */
package com.ixbebex.crm.entity

data class CustomerCountStatisticsVO(
    val contractCount: String,           // 签订合同总数
    val contractCountChainRatio: String, // 签订合同环比
    val contractPrice: String,           // 合同金额
    val contractPriceChainRatio: String  // 合同金额环比
)
