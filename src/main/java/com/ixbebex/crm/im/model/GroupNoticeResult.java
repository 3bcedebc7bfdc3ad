/*
 * Two public fields with no methods or checks; content is null and timestamp 0 until assigned.
 */
package com.ixbebex.crm.im.model;

/**
 * A group's bulletin (GroupService.getGroupBulletin): its text and when it was set.
 */
public class GroupNoticeResult {
    public String content;
    public long timestamp;
}
