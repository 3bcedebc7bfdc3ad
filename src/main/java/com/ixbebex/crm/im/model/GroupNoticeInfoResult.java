/*
 * Public fields with no accessors; receiver, requester and group share the Party type, so code
 * reading a group uses its name field and code reading a user uses its nickname.
 */
package com.ixbebex.crm.im.model;

/**
 * A group notice as the group API sends it (GroupService.getGroupNoticeInfo): the receiver, the
 * requester and the group, each with its id and name, and the notice's type and status.
 */
public class GroupNoticeInfoResult {
    public String id;
    public String createdAt;
    public long timestamp;
    public int type;
    public int status;
    public Party receiver;
    public Party requester;
    public Party group;

    /**
     * A user (id, nickname) or a group (id, name) named by a notice.
     */
    public static class Party {
        public String id;
        public String nickname;
        public String name;
    }
}
