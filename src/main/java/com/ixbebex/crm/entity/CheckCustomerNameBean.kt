/*
 * Mutable page wrapper holding paging counters and a nullable, mutable list of CheckCustomerBean
 * records.
 */
package com.ixbebex.crm.entity

data class CheckCustomerNameBean(var current: Int, var pages: Int, var total: Int, var size: Int,var records: MutableList<CheckCustomerBean>?)
