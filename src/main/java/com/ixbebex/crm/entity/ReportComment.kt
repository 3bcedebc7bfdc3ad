/*
 * Holds one comment on a report, linked by workReportId, with the commenter's name and avatar
 * carried inline.
 */
package com.ixbebex.crm.entity

data class ReportComment(
        val id: String,
        val workReportId: String,
        val content: String,
        val createTime: String,
        val userId: String,
        val realname: String,
        val avatar: String
)
