/*
 * Holds one page of Contract records alongside its paging counters.
 */
package com.ixbebex.crm.entity

data class ContractList(
    val current: Int,
    val pages: Int,
    val total: Int,
    val size: Int,
    val records: List<Contract>
)
