/*
 * Holds one comment on a schedule task plus its author's details; every field defaults to an empty
 * string.
 */
package com.ixbebex.crm.entity

data class Comments(
    val id: String = "",
    val scheduleTaskId: String = "",
    val comments: String = "",
    val userId: String = "",
    val createTime: String = "",
    val realname: String = "",
    val avatar: String = "",
    val userCode: String = ""
)
