/*
 * Holds contract totals for one customer level as strings.
 */
package com.ixbebex.crm.entity

/**
 * Only customerLevelId may be null; every other field needs a value.
 */
data class ContractStatisticsCustomerLevel(val name: String,//级别名称
                                           val contractPrice: String,//客户交易额
                                           val customerLevelId: String?,//级别id
                                           val contractCount: String)//客户数量
