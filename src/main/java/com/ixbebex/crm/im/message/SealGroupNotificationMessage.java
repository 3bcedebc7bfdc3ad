/*
 * A message content for the tag app:SealGroupNotificationMessage, holding one text field, message,
 * which getMessage hands to other code. It has two round trips that must agree on field order and
 * key. One goes through encode to UTF-8 JSON and back through the byte[] constructor; the other
 * goes through writeToParcel to a Parcel and back through the Parcel constructor, which CREATOR
 * calls. Flag 1 makes the IM library store the message but not count it as unread.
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
 * Description     群通知提示，由服务端发送
 *****************************************************/

@MessageTag(value = "app:SealGroupNotificationMessage", flag = 1)
public class SealGroupNotificationMessage extends MessageContent {

    /**
     * Filled only by the constructors; nothing else here changes it.
     */
    private String message;

    public String getMessage() {
        return message;
    }

    /**
     * The content as JSON; a missing field is left out.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("message", message);
        } catch (JSONException e) {
            Log.e("SealGroupNotificationMessage", e.getMessage());
        }
        // The bytes are UTF-8, matching what the byte[] constructor expects.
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
    public SealGroupNotificationMessage(byte[] data) {
        try {
            // A null array throws a NullPointerException here, which the JSONException catch does
            // not take.
            JSONObject jsonObj = new JSONObject(new String(data, StandardCharsets.UTF_8));
            if (jsonObj.has("message")) {
                this.message = jsonObj.optString("message");
            }
        } catch (JSONException e) {
            Log.e("SealGroupNotificationMessage", e.getMessage());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One value is written, so the Parcel constructor reads exactly one back; adding a field
        // means adding it to both in the same order.
        ParcelUtils.writeToParcel(dest, this.message);
    }

    /**
     * Fields are read in the order writeToParcel wrote them.
     */
    public SealGroupNotificationMessage(Parcel parcel) {
        this.message = (String) ParcelUtils.readFromParcel(parcel);
    }

    public static final Parcelable.Creator<SealGroupNotificationMessage> CREATOR = new Parcelable.Creator<SealGroupNotificationMessage>() {

        @Override
        public SealGroupNotificationMessage createFromParcel(Parcel source) {
            return new SealGroupNotificationMessage(source);
        }

        @Override
        public SealGroupNotificationMessage[] newArray(int size) {
            return new SealGroupNotificationMessage[size];
        }
    };
}
