/*
 * A message type with no content, registered under app:GroupRefreshMessage with flag 0. encode
 * returns an empty byte array, and both the byte and Parcel constructors read nothing, so every
 * instance is identical and only its type carries meaning. CREATOR rebuilds it through the Parcel
 * constructor.
 */
package com.ixbebex.crm.im.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/*****************************************************
 * Description     刷新群成员信息消息
 *****************************************************/

@MessageTag(value = "app:GroupRefreshMessage", flag = 0)
public class CyGroupRefreshMessage extends MessageContent {


    public static final Creator<CyGroupRefreshMessage> CREATOR = new Creator<CyGroupRefreshMessage>() {
        @Override
        public CyGroupRefreshMessage createFromParcel(Parcel source) {
            return new CyGroupRefreshMessage(source);
        }

        @Override
        public CyGroupRefreshMessage[] newArray(int size) {
            return new CyGroupRefreshMessage[size];
        }
    };

    @Override
    public byte[] encode() {
        return new byte[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private CyGroupRefreshMessage() {
    }

    public CyGroupRefreshMessage(byte[] data) {

    }

    /**
     * Writes nothing, which matches the Parcel constructor that reads nothing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public CyGroupRefreshMessage(Parcel parcel) {

    }
}
