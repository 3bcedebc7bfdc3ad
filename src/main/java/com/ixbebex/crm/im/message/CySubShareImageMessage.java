/*
 * A message content with one text field, type, sent under the tag app:CySubShareImageMessage. The
 * field travels two ways: encode writes it as UTF-8 JSON that the byte[] constructor reads back,
 * and writeToParcel writes it to a Parcel that the Parcel constructor reads back when Android
 * calls CREATOR. Flag 3 has the IM library both store the message and count it as unread.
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
 * Description     订阅号内容分享 (IMAGE, ARTICLE, AUDIO, VIDEO 或文字)
 *****************************************************/

@MessageTag(value = "app:CySubShareImageMessage", flag = 3)
public class CySubShareImageMessage extends MessageContent {

    /**
     * Set only by the two constructors; with no setter, encode sends what was decoded or
     * unparcelled.
     */
    private String type;

    public String getType() {
        return type;
    }

    /**
     * The content as JSON; a missing field is left out.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("type", type);
        } catch (JSONException e) {
            Log.e("CySubShareImageMessage", e.getMessage());
        }
        // Encoded as UTF-8, the charset the byte[] constructor decodes with; a null type gives {}.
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
    public CySubShareImageMessage(byte[] data) {
        try {
            // data must not be null: new String would throw a NullPointerException, which this
            // catch does not take.
            JSONObject jsonObj = new JSONObject(new String(data, StandardCharsets.UTF_8));
            if (jsonObj.has("type")) {
                // A non-string value comes back as its text, e.g. the number 3 as "3".
                this.type = jsonObj.optString("type");
            }
        } catch (JSONException e) {
            Log.e("CySubShareImageMessage", e.getMessage());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.type);
    }

    /**
     * Fields are read in the order writeToParcel wrote them.
     */
    public CySubShareImageMessage(Parcel parcel) {
        this.type = (String) ParcelUtils.readFromParcel(parcel);
    }

    public static final Parcelable.Creator<CySubShareImageMessage> CREATOR = new Parcelable.Creator<CySubShareImageMessage>() {

        @Override
        public CySubShareImageMessage createFromParcel(Parcel source) {
            return new CySubShareImageMessage(source);
        }

        @Override
        public CySubShareImageMessage[] newArray(int size) {
            return new CySubShareImageMessage[size];
        }
    };
}
