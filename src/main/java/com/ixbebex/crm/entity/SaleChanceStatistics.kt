/*
 * Holds the sale-chance count and price, each with its period-over-period ratio, all kept as
 * strings.
 */
package com.ixbebex.crm.entity

data class SaleChanceStatistics(
    val saleChanceCount: String,
    val saleChanceCountChainRatio: String,
    val saleChancePrice: String,
    val saleChancePriceChainRatio: String                  //环比
)
