/*
 * Mute flag, top flag and conversation type for one target id.
 */
package com.ixbebex.crm.im.model;

public class ChatListEntity {
    public int isMute;
    public String targetId;
    public int isTop;
    public int conversationType;
}
