/*
 * Immutable department record with creator, leader, level, parent, tenant, weight and an invalid
 * flag, plus creation and update times as Long values.
 */
package com.ixbebex.crm.entity

data class UserDepartmentBean(
    val createBy: String,
    val createTime: Long,
    val departName: String,
    val id: String,
    val invalid: Int,
    val leader: String,
    val leaderName: String,
    val level: Int,
    val parentId: String,
    val remark: String,
    val tenantId: String,
    val updateBy: String,
    val updateTime: Long,
    val weight: Int
)
