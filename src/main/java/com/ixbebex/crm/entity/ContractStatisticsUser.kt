/*
 * Holds one user's row of contract statistics, with the amount, count and rank carried as strings.
 */
package com.ixbebex.crm.entity

data class ContractStatisticsUser(val realname: String, val contractPrice: String,
                                  val userId: String?, val departName: String?,
                                  val rankIndex: String?, val customerCount: String)
