/*
 * Immutable rank row of string values, where only the last four fields accept null.
 */
package com.ixbebex.crm.entity

data class TargetStaffRankBean(
	val targetValue: String,//目标值
	val completionValue: String,//完成值
	val completionRate: String,//完成率
	val targetId: String,
	val targetName: String?,//员工名称
	val pinyinRealName: String?,
	val customerCode: String?,
	val productCode: String?
)
