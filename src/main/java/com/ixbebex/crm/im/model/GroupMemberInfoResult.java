/*
 * Read-only: there are getters and no setters, so whatever fills it writes the private fields
 * directly. Its times are named createdTime and updatedTime here but createTime and updateTime in
 * GroupMemberInfoEntity, so copying between the two goes field by field.
 */
package com.ixbebex.crm.im.model;

/**
 * A member of a group as the group API sends it (GroupService.getGroupMemberList,
 * singleGroupMember): the user, the display name in the group, the role and the times.
 */
public class GroupMemberInfoResult {
    private GroupUserEntity user;
    private String displayName;
    private int role;
    private long createdTime;
    private long updatedTime;
    private long timestamp;

    public GroupUserEntity getUser() {
        return user;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getRole() {
        return role;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
