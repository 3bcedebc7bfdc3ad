package com.ixbebex.crm.im.rebuildkit

/**
 * The total of unread IM messages (UnreadCountCallback), for the message tab's badge.
 */
class UnreadCount(val count: Int)
