/*
 * For one conversation type and target id, lists Typing entries, each holding a voice or text
 * Type, a user id and a long sendTime.
 */
package com.ixbebex.crm.im.model;

import io.rong.imlib.model.Conversation;

import java.util.List;

public class TypingInfo {
    public Conversation.ConversationType conversationType;
    public String targetId;
    public List<Typing> typingList;

    public static class Typing {
        public Type type;
        public String userId;
        public long sendTime;

        public enum Type {
            voice,
            text
        }
    }
}
