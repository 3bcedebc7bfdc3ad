/*
 * Describes one goods line on a contract, joining price, discount and cost figures with goods
 * details.
 */
package com.ixbebex.crm.entity

/**
 * Every field, numeric ones included, is a non-null String, so callers parse counts and prices
 * themselves.
 */
data class ContractProductItem(
    val id: String,
    val contractId: String,
    val goodsId: String,
    val goodsCount: String,
    val unitPrice: String,
    val sellPrice: String,
    val discountRate: String,
    val totalRealPrice: String,
    val cost: String,
    val remark: String,
    val tenantId: String,
    val updateBy: String,
    val createBy: String,
    val updateTime: String,
    val createTime: String,
    val name: String,
    val code: String,
    val barCode: String,
    val goodsUnit: String,
    val images: String
)
