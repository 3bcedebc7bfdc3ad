/*
 * Immutable record of one comment on a backlog item, plus its author's display details.
 */
package com.ixbebex.crm.entity

data class ToDoComment(
    val backlogId: String,
    val comments: String,
    val createTime: String,
    val tenantId: String,
    val updateTime: String,
    val id: String,
    val avatar: String,
    val userId: String,
    val realname: String
)
