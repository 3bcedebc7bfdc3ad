/*
 * Carries a conversation's target id, name, portrait URL and imlib conversation type across
 * Android Parcel boundaries. writeToParcel writes the three strings and then one int, and the
 * protected Parcel constructor reads them back in that same order, so the two methods must always
 * change together. CREATOR passes incoming parcels to that constructor and is also returned by
 * getCREATOR.
 */
package com.ixbebex.crm.im.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.Conversation;

public class SearchConversation implements Parcelable {

    private String  targetId;
    private String name;
    private String portraitUrl;
    private Conversation.ConversationType conversationType;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.targetId);
        dest.writeString(this.name);
        dest.writeString(this.portraitUrl);
        // -1 marks a missing conversation type
        dest.writeInt(this.conversationType == null ? -1 : this.conversationType.ordinal());
    }

    public SearchConversation() {
    }

    protected SearchConversation(Parcel in) {
        this.targetId = in.readString();
        this.name = in.readString();
        this.portraitUrl = in.readString();
        // The int is an enum ordinal, so 0 maps back to values()[0], while -1 restores a null
        // type; this ties the parcel to the enum's declared order.
        int tmpConversationType = in.readInt();
        this.conversationType = tmpConversationType == -1 ? null : Conversation.ConversationType.values()[tmpConversationType];
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public static Parcelable.Creator<SearchConversation> getCREATOR() {
        return CREATOR;
    }

    /**
     * The Parcelable contract requires a public static field with exactly this name, which Android
     * looks up to rebuild instances.
     */
    public static final Parcelable.Creator<SearchConversation> CREATOR = new Parcelable.Creator<SearchConversation>() {
        @Override
        public SearchConversation createFromParcel(Parcel source) {
            return new SearchConversation(source);
        }

        @Override
        public SearchConversation[] newArray(int size) {
            return new SearchConversation[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }
}
