/*
 * Wraps one page of ReportComment records with the paging counts that come alongside them.
 */
package com.ixbebex.crm.entity

data class ReportCommentList(
        val current: Int,
        val pages: Int,
        val total: Int,
        val size: Int,
        val records: List<ReportComment>
)
