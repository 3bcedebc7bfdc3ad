// Part of the stand-in for RongCloud IMLib (io.rong.imlib), which the registry doesn't serve: the
// base of every message content. A class registered with RongIM.registerMessageType goes over the
// relay as its @MessageTag name and the bytes of encode(), and is made again on the receiving side
// through its (byte[]) constructor; inside the app (intents) it travels as a Parcelable.
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    private MentionedInfo mentionedInfo;

    /** The content as the relay carries it (UTF-8 JSON for the built-in types). */
    public abstract byte[] encode();

    /** Burn-after-reading: the stand-in sends no such messages. */
    public boolean isDestruct() {
        // Fixed false here, whereas IMLib's MessageContent returns the burn-after-reading flag
        // that setDestruct set on the message.
        return false;
    }

    /** Seconds a burn-after-reading message lives; 0 for every message of the stand-in. */
    public long getDestructTime() {
        return 0L;
    }

    public void setMentionedInfo(MentionedInfo info) {
        this.mentionedInfo = info;
    }
}
