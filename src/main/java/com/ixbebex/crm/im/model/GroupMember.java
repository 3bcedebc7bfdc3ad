/*
 * A plain read model, not an entity. The Role enum names the numbers kept in role, but role stays
 * a plain int, so an owner test compares it with Role.GROUP_OWNER.getValue(), which is 3.
 */
package com.ixbebex.crm.im.model;

/**
 * A group member as the member lists read it from im_group_member (GroupMemberDao), with the
 * member's portrait from im_users when that user is known.
 */
public class GroupMember {

    /**
     * The member roles as the server numbers them: 3 owner, 2 manager, 1 plain member.
     */
    public enum Role {
        GROUP_OWNER(3),
        MANAGEMENT(2),
        MEMBER(1);

        /**
         * The server's number for the role; ordinal() differs, e.g. 0 for GROUP_OWNER and 2 for
         * MEMBER, so compare with getValue.
         */
        private final int value;

        Role(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private String groupId;
    private String userId;
    private String nickName;
    private String displayName;
    /**
     * Any int fits, and the default 0 matches no Role.
     */
    private int role;
    private String portraitUri;
    /**
     * A plain long copied as given; 0 until set.
     */
    private long joinTime;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }
}
