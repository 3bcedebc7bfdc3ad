/*
 * Holds one report summary with its author, as the records of ReportList.
 */
package com.ixbebex.crm.entity

data class Report(
        val id: String,
        val type: String,
        val content: String,
        val createTime: String,
        val commentCount: String,
        val userVO: ReportUser
)
