/*
 * RongCloud message content under the tag app:CyGroupAuthMessage with a single content string,
 * read through getContent. The byte constructor and encode map it to and from the JSON key
 * content, and the Parcel methods carry it as one value.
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
 * Description     群认证提示，由服务端发送
 *****************************************************/

@MessageTag(value = "app:CyGroupAuthMessage", flag = 1)
public class CyGroupAuthMessage extends MessageContent {

    /**
     * Null until a decoded message or a Parcel supplies it; there is no setter.
     */
    private String content;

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
            // A null content leaves {} as the encoded JSON.
            jsonObj.putOpt("content", content);
        } catch (JSONException e) {
            Log.e("CyGroupAuthMessage", e.getMessage());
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
    public CyGroupAuthMessage(byte[] data) {
        try {
            // Decoded as UTF-8, as encode writes; text that is not a JSON object is logged and
            // content stays null.
            JSONObject jsonObj = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // Without has(), optString would give an empty string for a missing key.
            if (jsonObj.has("content")) {
                this.content = jsonObj.optString("content");
            }
        } catch (JSONException e) {
            Log.e("CyGroupAuthMessage", e.getMessage());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes one value, which the Parcel constructor reads back.
        ParcelUtils.writeToParcel(dest, this.content);
    }

    /**
     * Fields are read in the order writeToParcel wrote them.
     */
    public CyGroupAuthMessage(Parcel parcel) {
        this.content = (String) ParcelUtils.readFromParcel(parcel);
    }

    /**
     * Required by Parcelable; it builds the message with the Parcel constructor.
     */
    public static final Parcelable.Creator<CyGroupAuthMessage> CREATOR = new Parcelable.Creator<CyGroupAuthMessage>() {

        @Override
        public CyGroupAuthMessage createFromParcel(Parcel source) {
            return new CyGroupAuthMessage(source);
        }

        @Override
        public CyGroupAuthMessage[] newArray(int size) {
            return new CyGroupAuthMessage[size];
        }
    };
}
