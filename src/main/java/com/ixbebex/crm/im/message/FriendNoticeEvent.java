/*
 * Copies a CyFriendMessage's fields into a plain event object, taking its messageId as id. The
 * constructor never sets userCode, so it stays null unless assigned afterwards.
 */
package com.ixbebex.crm.im.message;

public class FriendNoticeEvent {

    public String id;

    public String action;

    public String content;

    public String momentId;

    public String displayName;

    public String replyDisplayName;

    public String userCode;
    public FriendNoticeEvent(CyFriendMessage cyFriendMessage) {
        this.id = cyFriendMessage.messageId;
        this.action = cyFriendMessage.action;
        this.content = cyFriendMessage.content;
        this.momentId = cyFriendMessage.momentId;
        this.displayName = cyFriendMessage.displayName;
        this.replyDisplayName = cyFriendMessage.replyDisplayName;
    }
}
