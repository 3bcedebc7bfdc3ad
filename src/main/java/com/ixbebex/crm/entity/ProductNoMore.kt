/*
 * A list of Product records paired with a mutable noMore flag.
 */
package com.ixbebex.crm.entity

data class ProductNoMore(var noMore: Boolean, val records: List<Product>)
