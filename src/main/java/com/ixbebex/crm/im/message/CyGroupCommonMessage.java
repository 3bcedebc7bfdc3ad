/*
 * RongCloud message content under the tag app:CyGroupCommonMessage with five strings: an
 * operation, a message text, a data payload, and the id and nickname of the source user. The class
 * has only getters, so the values come only from decoded JSON or from a Parcel. encode writes the
 * values that are set back under the same keys.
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
 * Description     群组通用提示: 禁言、解除禁言、好友申请等，由服务端发送
 *****************************************************/

@MessageTag(value = "app:CyGroupCommonMessage", flag = 1)
public class CyGroupCommonMessage extends MessageContent {

    private String operation;
    private String message;
    /**
     * Kept as a string; if the JSON has an object or array under data, optString stores its JSON
     * text, which a reader must parse again.
     */
    private String data;
    private String sourceUserId;
    private String sourceUserNickname;

    public String getOperation() {
        return operation;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public String getSourceUserId() {
        return sourceUserId;
    }

    public String getSourceUserNickname() {
        return sourceUserNickname;
    }

    /**
     * The content as JSON; a missing field is left out.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // putOpt drops null values, so only the fields that are set appear in the output.
            jsonObj.putOpt("operation", operation);
            jsonObj.putOpt("message", message);
            jsonObj.putOpt("data", data);
            jsonObj.putOpt("sourceUserId", sourceUserId);
            jsonObj.putOpt("sourceUserNickname", sourceUserNickname);
        } catch (JSONException e) {
            Log.e("CyGroupCommonMessage", e.getMessage());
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
    public CyGroupCommonMessage(byte[] data) {
        try {
            // Decoded as UTF-8; malformed text is logged and every field stays null.
            JSONObject jsonObj = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // Each has() check keeps an absent key null, where optString alone would return an
            // empty string.
            if (jsonObj.has("operation")) {
                this.operation = jsonObj.optString("operation");
            }
            if (jsonObj.has("message")) {
                this.message = jsonObj.optString("message");
            }
            if (jsonObj.has("data")) {
                // this.data is the field; in this constructor the bare name data is the byte array
                // parameter, which hides the field.
                this.data = jsonObj.optString("data");
            }
            if (jsonObj.has("sourceUserId")) {
                this.sourceUserId = jsonObj.optString("sourceUserId");
            }
            if (jsonObj.has("sourceUserNickname")) {
                this.sourceUserNickname = jsonObj.optString("sourceUserNickname");
            }
        } catch (JSONException e) {
            Log.e("CyGroupCommonMessage", e.getMessage());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Five values in the order operation, message, data, sourceUserId, sourceUserNickname; the
        // Parcel constructor must read them in the same order.
        ParcelUtils.writeToParcel(dest, this.operation);
        ParcelUtils.writeToParcel(dest, this.message);
        ParcelUtils.writeToParcel(dest, this.data);
        ParcelUtils.writeToParcel(dest, this.sourceUserId);
        ParcelUtils.writeToParcel(dest, this.sourceUserNickname);
    }

    /**
     * Fields are read in the order writeToParcel wrote them.
     */
    public CyGroupCommonMessage(Parcel parcel) {
        this.operation = (String) ParcelUtils.readFromParcel(parcel);
        this.message = (String) ParcelUtils.readFromParcel(parcel);
        this.data = (String) ParcelUtils.readFromParcel(parcel);
        this.sourceUserId = (String) ParcelUtils.readFromParcel(parcel);
        this.sourceUserNickname = (String) ParcelUtils.readFromParcel(parcel);
    }

    /**
     * Parcelable needs this CREATOR to rebuild the message through the Parcel constructor.
     */
    public static final Parcelable.Creator<CyGroupCommonMessage> CREATOR = new Parcelable.Creator<CyGroupCommonMessage>() {

        @Override
        public CyGroupCommonMessage createFromParcel(Parcel source) {
            return new CyGroupCommonMessage(source);
        }

        @Override
        public CyGroupCommonMessage[] newArray(int size) {
            return new CyGroupCommonMessage[size];
        }
    };
}
