/*
 * A Room entity for group_exited with a two-column key of quitUserId and quitTime. A user who
 * leaves twice gives two rows as long as the times differ, while two records with the same user
 * and time fall on one key. There is no group column, so records from different groups are told
 * apart only by user and time. Each field maps to a column through its getter and setter.
 */
package com.ixbebex.crm.im.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * A member who left a group (GroupService.getGroupExitedMemberInfo), as GroupDao keeps it (table
 * group_exited): who, why (quitReason), when, and who removed them.
 */
@Entity(tableName = "group_exited", primaryKeys = {"quitUserId", "quitTime"})
public class GroupExitedMemberInfo {
    // Starts as the empty string because Room needs non-null key columns.
    @NonNull
    private String quitUserId = "";
    private String quitNickname;
    private String quitPortraitUri;
    // A raw number; this class names no reasons.
    private int quitReason;
    // Part of the key: left at 0, every unset record of one user would share a key.
    private long quitTime;
    private String operatorId;
    private String operatorName;

    @NonNull
    public String getQuitUserId() {
        return quitUserId;
    }

    public void setQuitUserId(@NonNull String quitUserId) {
        this.quitUserId = quitUserId;
    }

    public String getQuitNickname() {
        return quitNickname;
    }

    public void setQuitNickname(String quitNickname) {
        this.quitNickname = quitNickname;
    }

    public String getQuitPortraitUri() {
        return quitPortraitUri;
    }

    public void setQuitPortraitUri(String quitPortraitUri) {
        this.quitPortraitUri = quitPortraitUri;
    }

    public int getQuitReason() {
        return quitReason;
    }

    public void setQuitReason(int quitReason) {
        this.quitReason = quitReason;
    }

    public long getQuitTime() {
        return quitTime;
    }

    public void setQuitTime(long quitTime) {
        this.quitTime = quitTime;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }
}
