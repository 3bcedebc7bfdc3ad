/*
 * Read-only record whose only non-null field is the integer id, alongside seven nullable strings.
 */
package com.ixbebex.crm.entity

data class CheckCustomerNameListBean(
	val code: String?,
	val createTime: String?,
	val id: Int,
	val leaderId: String?,
	val leaderName: String?,
	val createUser: String?,
	val createBy: String?,
	val name: String?
)
