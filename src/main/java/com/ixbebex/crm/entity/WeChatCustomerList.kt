/*
 * Holds one page of WeChatCustomer records with its current, pages, total and size counters.
 */
package com.ixbebex.crm.entity

data class WeChatCustomerList(
    val current: Int,
    val pages: Int,
    val total: Int,
    val size: Int,
    val records: List<WeChatCustomer>
)
