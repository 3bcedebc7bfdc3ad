/*
 * A Room entity keyed by groupId and userId together, so one user has at most one row per group
 * and storing the same pair again targets that row. Each field maps to a column through its getter
 * and setter. nickName and nickNameSpelling are separate columns, and nothing here keeps the
 * spelling in step with the name.
 */
package com.ixbebex.crm.im.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * A member of a group as GroupMemberDao keeps it (table im_group_member): the shown name, the
 * member's own display name in the group, the role (GroupMember.Role) and the times.
 */
@Entity(tableName = "im_group_member", primaryKeys = {"groupId", "userId"})
public class GroupMemberInfoEntity {
    // Both key parts start as the empty string because Room needs non-null key columns.
    @NonNull
    private String groupId = "";
    @NonNull
    private String userId = "";
    private String nickName;
    private String nickNameSpelling;
    private String displayName;
    // A raw int; the default 0 is none of the Role numbers 1 to 3.
    private int role;
    // Three separate times with no ordering enforced here; each is 0 until set.
    private long createTime;
    private long updateTime;
    private long joinTime;

    @NonNull
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(@NonNull String groupId) {
        this.groupId = groupId;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    public void setUserId(@NonNull String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickNameSpelling() {
        return nickNameSpelling;
    }

    public void setNickNameSpelling(String nickNameSpelling) {
        this.nickNameSpelling = nickNameSpelling;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }
}
