/*
 * A Room entity keyed by the notice id, with each field mapped to a column through its getter and
 * setter. It stores the receiver, the requester and the group flat, as an id and a name each,
 * where GroupNoticeInfoResult nests them as Party objects.
 */
package com.ixbebex.crm.im.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A group notice of the user (an invitation waiting for a decision), as GroupDao keeps it (table
 * group_notice): who asked whom into which group, its type and status.
 */
@Entity(tableName = "group_notice")
public class GroupNoticeInfo {
    /**
     * Starts as the empty string so the non-null key holds on a fresh object; a notice stored
     * again with the same id targets the existing row.
     */
    @PrimaryKey
    @NonNull
    private String id = "";
    /**
     * Kept as text exactly as given; createdTime beside it is a separate number, and nothing here
     * keeps the two in agreement.
     */
    private String createdAt;
    private long createdTime;
    /**
     * type and status are raw numbers with no range check, both 0 until set.
     */
    private int type;
    private int status;
    /**
     * The ids and names are independent strings; nothing checks that a name belongs to its id.
     */
    private String receiverId;
    private String receiverNickName;
    private String requesterId;
    private String requesterNickName;
    private String groupId;
    private String groupNickName;

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverNickName() {
        return receiverNickName;
    }

    public void setReceiverNickName(String receiverNickName) {
        this.receiverNickName = receiverNickName;
    }

    public String getRequesterId() {
        return requesterId;
    }

    public void setRequesterId(String requesterId) {
        this.requesterId = requesterId;
    }

    public String getRequesterNickName() {
        return requesterNickName;
    }

    public void setRequesterNickName(String requesterNickName) {
        this.requesterNickName = requesterNickName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupNickName() {
        return groupNickName;
    }

    public void setGroupNickName(String groupNickName) {
        this.groupNickName = groupNickName;
    }
}
