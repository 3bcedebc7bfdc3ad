/*
 * Holds the full view of one report: the same fields as Report, repeated rather than wrapped, plus
 * mutable reviewer and cc user lists.
 */
package com.ixbebex.crm.entity

data class ReportDetail(
        val id: String,
        val type: String,
        val content: String,
        val createTime: String,
        val commentCount: String,
        val userVO: ReportUser,
        val reviewList: MutableList<ReportUser>,
        val ccList: MutableList<ReportUser>

)
