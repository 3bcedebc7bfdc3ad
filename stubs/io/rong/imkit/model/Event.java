// Part of the stand-in for RongCloud IMKit (io.rong.imkit), which the registry doesn't serve: the
// events of the kit's bus (io.rong.eventbus.EventBus). The stand-in posts RemoteMessageRecallEvent
// when a message is recalled and DraftEvent when the conversation screen is left with unsent text;
// it has no read receipts, multi-device sync or kit-side deletes, which the other events report.
package io.rong.imkit.model;

import java.util.List;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RecallNotificationMessage;

public final class Event {
    private Event() {
    }

    public static class ConversationRemoveEvent {
        private final String targetId;
        private final Conversation.ConversationType type;

        public ConversationRemoveEvent(String targetId, Conversation.ConversationType type) {
            this.targetId = targetId;
            this.type = type;
        }

        public String getTargetId() {
            return targetId;
        }

        public Conversation.ConversationType getType() {
            return type;
        }
    }

    public static class SyncReadStatusEvent {
        private final String targetId;

        public SyncReadStatusEvent(String targetId) {
            this.targetId = targetId;
        }

        public String getTargetId() {
            return targetId;
        }
    }

    public static class ReadReceiptEvent {
        private final Message message;

        public ReadReceiptEvent(Message message) {
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }
    }

    public static class RemoteMessageRecallEvent {
        private final int messageId;
        private final String targetId;
        private final Conversation.ConversationType conversationType;
        private final RecallNotificationMessage recallNotificationMessage;

        public RemoteMessageRecallEvent(int messageId, String targetId, Conversation.ConversationType conversationType,
                                        RecallNotificationMessage recallNotificationMessage) {
            this.messageId = messageId;
            this.targetId = targetId;
            this.conversationType = conversationType;
            this.recallNotificationMessage = recallNotificationMessage;
        }

        public int getMessageId() {
            return messageId;
        }

        public String getTargetId() {
            return targetId;
        }

        public Conversation.ConversationType getConversationType() {
            return conversationType;
        }

        public RecallNotificationMessage getRecallNotificationMessage() {
            return recallNotificationMessage;
        }
    }

    public static class MessageDeleteEvent {
        private final List<Integer> messageIds;

        public MessageDeleteEvent(List<Integer> messageIds) {
            this.messageIds = messageIds;
        }

        public List<Integer> getMessageIds() {
            return messageIds;
        }
    }

    public static class MessagesClearEvent {
        private final String targetId;
        private final Conversation.ConversationType type;

        public MessagesClearEvent(String targetId, Conversation.ConversationType type) {
            this.targetId = targetId;
            this.type = type;
        }

        public String getTargetId() {
            return targetId;
        }

        public Conversation.ConversationType getType() {
            return type;
        }
    }

    public static class DraftEvent {
        private final String targetId;
        private final String content;

        public DraftEvent(String targetId, String content) {
            this.targetId = targetId;
            this.content = content;
        }

        public String getTargetId() {
            return targetId;
        }

        public String getContent() {
            return content;
        }
    }
}
