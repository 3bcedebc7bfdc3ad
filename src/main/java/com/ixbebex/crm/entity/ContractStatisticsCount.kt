/*
 * Carries contract trade counts and ratios as non-null strings.
 */
package com.ixbebex.crm.entity

/**
 * With no defaults, every field must be supplied.
 */
data class ContractStatisticsCount(val tradeCount: String,//交易次数
                                   val tradeChainRatio: String,//交易金额同比增长率
                                   val multiTradeCount: String,//交易客户数
                                   val multiTradeChainRatio: String)//交易客户数同比增长率
