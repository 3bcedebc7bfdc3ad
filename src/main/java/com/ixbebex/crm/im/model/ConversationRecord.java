/*
 * Conversation key made of the IM library's conversation type plus a target id.
 */
package com.ixbebex.crm.im.model;

import io.rong.imlib.model.Conversation;

public class ConversationRecord {
    public Conversation.ConversationType conversationType;
    public String targetId;
}
