/*
 * Comment on a moment, with author and reply-target codes plus names filled in for display.
 */
package com.ixbebex.crm.im.model;

public class CommentItem {

    public String id;
    public String momentId;
    public String userCode;
    public String replyUserCode;
    public String content;
    public int postion;
    public String displayName; // 用于展示
    public String replyDisplayName; // 用于展示
}
