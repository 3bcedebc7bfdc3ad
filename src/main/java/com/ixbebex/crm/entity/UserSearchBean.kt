/*
 * Immutable data class holding one record's fields; isLeaf is typed Any, so it accepts values of
 * any type.
 */
package com.ixbebex.crm.entity

data class UserSearchBean(
    val createTime: String,
    val departName: String,
    val id: String,
    val invalid: Int,
    val isLeaf: Any,
    val leader: String,
    val leaderName: String,
    val level: Int,
    val parentId: String,
    val remark: String,
    val weight: Int
)
