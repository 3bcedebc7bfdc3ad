/*
 * Groups the invoices linked to a contract with an available price and a count held apart from the
 * list.
 */
package com.ixbebex.crm.entity

/**
 * 关联发票回显信息
 */
data class ContractAssociatedInvoiceInfo(
    val list: List<InvoiceInfo>,
    val availablePrice: String,
    val count: Int
) {
    /**
     * Price and createTime are kept as plain strings, not parsed values.
     */
    data class InvoiceInfo(
            val id: Int,
            val code: String,
            val price: String,
            val status: String,
            val createTime: String,
            val createUser: String,
    )
}
