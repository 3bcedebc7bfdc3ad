/*
 * Wraps one page of Report summaries with the same paging counts as ReportCommentList.
 */
package com.ixbebex.crm.entity

data class ReportList(
        val current: Int,
        val pages: Int,
        val total: Int,
        val size: Int,
        val records: List<Report>
)
