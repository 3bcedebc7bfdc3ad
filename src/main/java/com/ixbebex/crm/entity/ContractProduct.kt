/*
 * Pairs a contract's goods line items with a total price held as text.
 */
package com.ixbebex.crm.entity

data class ContractProduct(
    val totalPrice: String,
    val contractGoods: List<ContractProductItem>
)
