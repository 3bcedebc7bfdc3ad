/*
 * Holds one feed action, with its moment and the people involved, in private fields behind plain
 * getters and setters. The two name getters fall back to a second field when the first is null or
 * empty, so callers get a name from whichever source is filled.
 */
package com.ixbebex.crm.im.model;

import android.text.TextUtils;

import java.util.Date;

public class FriendCircleShapeInfo {

    private String actionId;
    private String actionType;
    private String userCode;
    private String content;
    private String momentId;
    /**
     * Stored as a Date, unlike the string createTime kept in FriendsCircleItem.
     */
    private Date createTime;
    private String del_comment; //1删除
    private String replyDisplayCode; //回复人
    private String replyDisplayName; //回复人
    private String displayCode; //被回复人
    private String displayName; //被回复人
    private String momentType;
    private String momentContent;
    private String messageId;
    private String readState;// 0 未读 1 已读
    /**
     * getReplyDisplayName returns this value when replyDisplayName is empty.
     */
    private String replayName;
    /**
     * getDisplayName returns this value when displayName is empty.
     */
    private String name;  // 用于朋友圈 点赞评论处
    private String portraitUri;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReplayName() {
        return replayName;
    }

    public void setReplayName(String replayName) {
        this.replayName = replayName;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMomentId() {
        return momentId;
    }

    public void setMomentId(String momentId) {
        this.momentId = momentId;
    }

    /**
     * TextUtils.isEmpty is true for null and for a zero-length string, so either case returns name
     * instead. For example, displayName "" with name "A" gives "A", and if both are empty the
     * result is name as it stands, possibly null.
     */
    public String getDisplayName() {
        if(TextUtils.isEmpty(displayName)){
            return name;
        }
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayCode() {
        return displayCode;
    }

    public void setDisplayCode(String displayCode) {
        this.displayCode = displayCode;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    /**
     * Same fallback as getDisplayName but using replayName, so replyDisplayName null with
     * replayName "B" returns "B". A replyDisplayName made only of spaces is not empty and is
     * returned as is.
     */
    public String getReplyDisplayName() {
        if(TextUtils.isEmpty(replyDisplayName)){
            return replayName;
        }
        return replyDisplayName;
    }

    public void setReplyDisplayName(String replyDisplayName) {
        this.replyDisplayName = replyDisplayName;
    }

    public String getReplyDisplayCode() {
        return replyDisplayCode;
    }

    public void setReplyDisplayCode(String replyDisplayCode) {
        this.replyDisplayCode = replyDisplayCode;
    }

    public String getMomentType() {
        return momentType;
    }

    public void setMomentType(String momentType) {
        this.momentType = momentType;
    }

    public String getMomentContent() {
        return momentContent;
    }

    public void setMomentContent(String momentContent) {
        this.momentContent = momentContent;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getDel_comment() {
        return del_comment;
    }

    public void setDel_comment(String del_comment) {
        this.del_comment = del_comment;
    }

    /**
     * Kept as a string, so callers compare it against string codes rather than ints.
     */
    public String getReadState() {
        return readState;
    }

    public void setReadState(String readState) {
        this.readState = readState;
    }
}
