package com.ixbebex.crm.im.service

/**
 * The unread counts of the message centre (ImService.getUnreadNum): system messages and
 * announcements.
 */
data class UnReadMessage(
    val systemCount: Int,
    val announcementCount: Int
)
