/*
 * Top and mute flags plus conversation type for one target id.
 */
package com.ixbebex.crm.im.model;

public class ConversationInfo {

    public int isTop;
    public String targetId;
    public int conversationType;
    public int isMute; //1禁言
}
