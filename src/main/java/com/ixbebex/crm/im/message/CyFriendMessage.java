/*
 * RongCloud message content under the tag app:CyFriendMessage with six public string fields.
 * encode writes them as a JSON object, and the byte constructor reads that JSON back.
 * writeToParcel and the Parcel constructor copy the fields in a fixed order. A null field is left
 * out of the JSON and comes back null, so an encode and decode round trip keeps every field.
 */
package com.ixbebex.crm.im.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/*****************************************************
 * Description     朋友圈动态的提示 (点赞、评论、回复)，由服务端发送；FriendNoticeEvent 取其字段
 *****************************************************/

@MessageTag(value = "app:CyFriendMessage", flag = 0)
public class CyFriendMessage extends MessageContent {

    public String messageId;
    public String action;
    public String content;
    public String momentId;
    public String displayName;
    public String replyDisplayName;

    /**
     * The content as JSON; a missing field is left out.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // putOpt skips a null value, so a null field leaves no key.
            jsonObj.putOpt("messageId", messageId);
            jsonObj.putOpt("action", action);
            jsonObj.putOpt("content", content);
            jsonObj.putOpt("momentId", momentId);
            jsonObj.putOpt("displayName", displayName);
            jsonObj.putOpt("replyDisplayName", replyDisplayName);
        } catch (JSONException e) {
            // When this is logged, the fields added before the failure are still encoded.
            Log.e("CyFriendMessage", e.getMessage());
        }
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A missing key leaves its field null; data that is not a JSON object is logged and leaves
     * every field null.
     */
    public CyFriendMessage(byte[] data) {
        try {
            // The bytes are read as UTF-8, the charset encode writes.
            JSONObject jsonObj = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // has() guards each key because optString would return an empty string for a missing
            // one; a value that is not a string is kept as its text, so a number 5 becomes "5".
            this.messageId = jsonObj.has("messageId") ? jsonObj.optString("messageId") : null;
            this.action = jsonObj.has("action") ? jsonObj.optString("action") : null;
            this.content = jsonObj.has("content") ? jsonObj.optString("content") : null;
            this.momentId = jsonObj.has("momentId") ? jsonObj.optString("momentId") : null;
            this.displayName = jsonObj.has("displayName") ? jsonObj.optString("displayName") : null;
            this.replyDisplayName = jsonObj.has("replyDisplayName") ? jsonObj.optString("replyDisplayName") : null;
        } catch (JSONException e) {
            Log.e("CyFriendMessage", e.getMessage());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the order the Parcel constructor reads, so a new field must be
        // added at the same place in both.
        ParcelUtils.writeToParcel(dest, this.messageId);
        ParcelUtils.writeToParcel(dest, this.action);
        ParcelUtils.writeToParcel(dest, this.content);
        ParcelUtils.writeToParcel(dest, this.momentId);
        ParcelUtils.writeToParcel(dest, this.displayName);
        ParcelUtils.writeToParcel(dest, this.replyDisplayName);
    }

    /**
     * Fields are read in the order writeToParcel wrote them.
     */
    public CyFriendMessage(Parcel parcel) {
        this.messageId = ParcelUtils.readFromParcel(parcel);
        this.action = ParcelUtils.readFromParcel(parcel);
        this.content = ParcelUtils.readFromParcel(parcel);
        this.momentId = ParcelUtils.readFromParcel(parcel);
        this.displayName = ParcelUtils.readFromParcel(parcel);
        this.replyDisplayName = ParcelUtils.readFromParcel(parcel);
    }

    /**
     * Parcelable needs this CREATOR to rebuild the message through the Parcel constructor.
     */
    public static final Parcelable.Creator<CyFriendMessage> CREATOR = new Parcelable.Creator<CyFriendMessage>() {

        @Override
        public CyFriendMessage createFromParcel(Parcel source) {
            return new CyFriendMessage(source);
        }

        @Override
        public CyFriendMessage[] newArray(int size) {
            return new CyFriendMessage[size];
        }
    };
}
