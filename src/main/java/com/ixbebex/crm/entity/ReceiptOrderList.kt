/*
 * Carries one page of receipt orders together with its current page, page count, total and page
 * size.
 */
package com.ixbebex.crm.entity

data class ReceiptOrderList(
    val current: Int,
    val pages: Int,
    val total: Int,
    val size: Int,
    val records: List<ReceiptOrder>
)
