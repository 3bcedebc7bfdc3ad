/*
 * Reply fields: an int id, momentId, postion, user codes for both sides, replyId, content and
 * replyDisplayName.
 */
package com.ixbebex.crm.im.model;

public class ReplayCommentResult {

    public int id;
    public String momentId;
    public int postion;
    public String userCode;
    public String replyId;
    public String replyUserCode;
    public String content;
    public String replyDisplayName;
}
