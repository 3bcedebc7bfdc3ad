/*
 * Read-only page wrapper holding paging counters and a non-null list of CheckCustomerNameListBean
 * records.
 */
package com.ixbebex.crm.entity

data class CheckCustomerNameDetailBean(
	val current: Int,
	val pages: Int,
	val records: List<CheckCustomerNameListBean>,
	val size: Int,
	val total: Int
)
