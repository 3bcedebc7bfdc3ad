package com.ixbebex.crm.entity

/**
 * A product line sent with a contract create/edit (contractGoodsForms); the counts and prices are
 * text, as the form holds them.
 */
data class ContractGoodsForms(
    val contractId: String,
    val goodsId: String,
    val goodsCount: String,
    val sellPrice: String,
    val unitPrice: String,
    val discountRate: String,
    val cost: String
)
