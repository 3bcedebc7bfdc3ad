/*
 * RongCloud message content under the tag app:CyGroupApplyMessage, holding an inviter id and a
 * text. The fields are private and have only getters, so their values come only from the decoding
 * constructor or from a Parcel. encode writes them back as JSON under the same keys and leaves out
 * nulls.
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
 * Description     入群邀请待确认的提示，由服务端发送
 *****************************************************/

@MessageTag(value = "app:CyGroupApplyMessage", flag = 1)
public class CyGroupApplyMessage extends MessageContent {

    /**
     * Stays null when decoding fails or its key is absent, and so does content.
     */
    private String invitorId;
    private String content;

    public String getInvitorId() {
        return invitorId;
    }

    public String getContent() {
        return content;
    }

    /**
     * The content as JSON; a missing field is left out.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // putOpt skips null fields, so the byte constructor reads them back as null.
            jsonObj.putOpt("invitorId", invitorId);
            jsonObj.putOpt("content", content);
        } catch (JSONException e) {
            Log.e("CyGroupApplyMessage", e.getMessage());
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
    public CyGroupApplyMessage(byte[] data) {
        try {
            // Parsed as UTF-8, matching encode; a JSONException here leaves both fields null.
            JSONObject jsonObj = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // The has() check keeps a missing key null, where optString alone would give an empty
            // string.
            if (jsonObj.has("invitorId")) {
                this.invitorId = jsonObj.optString("invitorId");
            }
            if (jsonObj.has("content")) {
                this.content = jsonObj.optString("content");
            }
        } catch (JSONException e) {
            Log.e("CyGroupApplyMessage", e.getMessage());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // invitorId goes first and content second, the order the Parcel constructor reads them.
        ParcelUtils.writeToParcel(dest, this.invitorId);
        ParcelUtils.writeToParcel(dest, this.content);
    }

    /**
     * Fields are read in the order writeToParcel wrote them.
     */
    public CyGroupApplyMessage(Parcel parcel) {
        this.invitorId = (String) ParcelUtils.readFromParcel(parcel);
        this.content = (String) ParcelUtils.readFromParcel(parcel);
    }

    /**
     * Parcelable needs this CREATOR to rebuild the message from a Parcel.
     */
    public static final Parcelable.Creator<CyGroupApplyMessage> CREATOR = new Parcelable.Creator<CyGroupApplyMessage>() {

        @Override
        public CyGroupApplyMessage createFromParcel(Parcel source) {
            return new CyGroupApplyMessage(source);
        }

        @Override
        public CyGroupApplyMessage[] newArray(int size) {
            return new CyGroupApplyMessage[size];
        }
    };
}
