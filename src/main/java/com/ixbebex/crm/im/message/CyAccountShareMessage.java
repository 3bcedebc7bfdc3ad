/*
 * RongCloud message content under the tag app:CyAccountShareMessage that carries no data. It
 * encodes to an empty JSON object, ignores the bytes it is built from, and writes nothing to a
 * Parcel and reads nothing from one, so every instance is alike.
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
 * Description     订阅号名片分享
 *****************************************************/

@MessageTag(value = "app:CyAccountShareMessage", flag = 3)
public class CyAccountShareMessage extends MessageContent {

    /**
     * The content as JSON; a missing field is left out.
     */
    @Override
    public byte[] encode() {
        // With no fields to add, the result is always the UTF-8 bytes of {}.
        JSONObject jsonObj = new JSONObject();
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The card carries nothing the app reads.
     */
    public CyAccountShareMessage(byte[] data) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }


    /**
     * Reads nothing, matching writeToParcel, which writes nothing.
     */
    public CyAccountShareMessage(Parcel parcel) {
    }

    /**
     * Parcelable needs this CREATOR to rebuild the message from a Parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<CyAccountShareMessage> CREATOR = new Parcelable.Creator<CyAccountShareMessage>() {

        @Override
        public CyAccountShareMessage createFromParcel(Parcel source) {
            return new CyAccountShareMessage(source);
        }

        @Override
        public CyAccountShareMessage[] newArray(int size) {
            return new CyAccountShareMessage[size];
        }
    };
}
