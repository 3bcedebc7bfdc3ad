// Part of the stand-in for RongCloud IMLib (io.rong.imlib), which the registry doesn't serve: one
// row of the user's conversation list as the relay keeps it (pinned, unread count, do-not-disturb)
// with its latest message. Draft and mentions live only on this object.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class holds fewer fields than IMLib's Conversation, which also carries a conversation
 * title, a portrait and a received status; their accessors are absent here.
 */
public class Conversation implements Parcelable {

    /** The kinds of conversation; getValue() is the number each kind has on the wire of the app's own server. */
    public enum ConversationType {
        /**
         * Only these six kinds exist here. IMLib's enum also has kinds such as CHATROOM and
         * SYSTEM, and a static setValue(int) lookup from a number, which this class lacks.
         */
        PRIVATE(1), DISCUSSION(2), GROUP(3), PUBLIC_SERVICE(5), APP_PUBLIC_SERVICE(7), ENCRYPTED(11);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB(0), NOTIFY(1);

        private final int value;

        ConversationNotificationStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private ConversationType conversationType;
    private String targetId;
    private boolean isTop;
    private int unreadMessageCount;
    private int mentionedCount;
    private ConversationNotificationStatus notificationStatus;
    private long sentTime;
    private int latestMessageId;
    private String senderUserId;
    private String objectName;
    private MessageContent latestMessage;
    private Message.SentStatus sentStatus;
    private String draft;

    public Conversation() {
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public int getMentionedCount() {
        return mentionedCount;
    }

    public void setMentionedCount(int mentionedCount) {
        this.mentionedCount = mentionedCount;
    }

    public ConversationNotificationStatus getNotificationStatus() {
        return notificationStatus;
    }

    public void setNotificationStatus(ConversationNotificationStatus notificationStatus) {
        this.notificationStatus = notificationStatus;
    }

    /** Time of the latest message (ms), or when the conversation was made while it has none. */
    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public int getLatestMessageId() {
        return latestMessageId;
    }

    public void setLatestMessageId(int latestMessageId) {
        this.latestMessageId = latestMessageId;
    }

    /** Sender of the latest message. */
    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    /** @MessageTag name of the latest message. */
    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(MessageContent latestMessage) {
        this.latestMessage = latestMessage;
    }

    public Message.SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(Message.SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(conversationType == null ? -1 : conversationType.ordinal());
        dest.writeString(targetId);
        dest.writeInt(isTop ? 1 : 0);
        dest.writeInt(unreadMessageCount);
        dest.writeInt(mentionedCount);
        dest.writeInt(notificationStatus == null ? -1 : notificationStatus.ordinal());
        dest.writeLong(sentTime);
        dest.writeInt(latestMessageId);
        dest.writeString(senderUserId);
        dest.writeString(objectName);
        dest.writeInt(sentStatus == null ? -1 : sentStatus.ordinal());
        dest.writeString(draft);
        dest.writeParcelable(latestMessage, flags);
    }

    protected Conversation(Parcel in) {
        int type = in.readInt();
        conversationType = type < 0 ? null : ConversationType.values()[type];
        targetId = in.readString();
        isTop = in.readInt() == 1;
        unreadMessageCount = in.readInt();
        mentionedCount = in.readInt();
        int status = in.readInt();
        notificationStatus = status < 0 ? null : ConversationNotificationStatus.values()[status];
        sentTime = in.readLong();
        latestMessageId = in.readInt();
        senderUserId = in.readString();
        objectName = in.readString();
        int sent = in.readInt();
        sentStatus = sent < 0 ? null : Message.SentStatus.values()[sent];
        draft = in.readString();
        latestMessage = in.readParcelable(Conversation.class.getClassLoader());
    }

    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel in) {
            return new Conversation(in);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };
}
