/*
 * Holds a page of customer records; every field has a default, so it builds with no arguments.
 */
package com.ixbebex.crm.entity

data class ResultCustomerInfo (
    var records: MutableList<CustomerInfo> = mutableListOf(),
    val current: Int = 0,
    val pages: Int = 0,
    var total: Int = 0,
    val size: Int = 0,
    var noData : Boolean = false
)
