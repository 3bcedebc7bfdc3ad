/*
 * One page of notice announcements, plus the counters that describe its paging.
 */
package com.ixbebex.crm.entity

data class NoticeAnnouncementList(
    val current: Int, //当前页
    val pages: Int, //总页数
    val total: Int, //条数
    val size: Int,
    val records: List<NoticeAnnouncement>
)
