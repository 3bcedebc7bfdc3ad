/*
 * Holds one product entry's amount, prices, rebate, cost, remark and name, all kept as strings.
 */
package com.ixbebex.crm.entity

data class ProductEntity(val id: String, val amount: String, val sellPrice: String, val rebate: String, val cost: String,
                         val remark: String, val price: String, val sumPrice: String, val name: String, val conver: String)
