/*
 * One page of Product records together with its current, total and size counts.
 */
package com.ixbebex.crm.entity

data class ProductList(val current: Int, val total: Int,
                  val size: Int, val records: List<Product>)
