// Part of the stand-in for RongCloud IMLib (io.rong.message), which the registry doesn't serve: a
// contact request or answer sent by the server, {"operation" (Request, AcceptResponse), "message",
// "extra" (JSON text, e.g. {"sourceUserNickname": ...})}.
package io.rong.message;

import android.os.Parcel;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:ContactNtf", flag = 1)
public class ContactNotificationMessage extends NotificationMessage {

    /**
     * Only operation, message and extra are kept and encoded here; IMLib's
     * ContactNotificationMessage also carries sourceUserId and targetUserId.
     */
    private String operation;
    private String message;
    private String extra;

    private ContactNotificationMessage() {
    }

    public ContactNotificationMessage(byte[] bytes) {
        JSONObject o = Json.parse(bytes);
        operation = Json.string(o, "operation");
        message = Json.string(o, "message");
        extra = Json.string(o, "extra");
    }

    public String getOperation() {
        return operation;
    }

    public String getMessage() {
        return message;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        Json.put(o, "operation", operation);
        Json.put(o, "message", message);
        Json.put(o, "extra", extra);
        return Json.bytes(o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(operation);
        dest.writeString(message);
        dest.writeString(extra);
    }

    public static final Creator<ContactNotificationMessage> CREATOR = new Creator<ContactNotificationMessage>() {
        @Override
        public ContactNotificationMessage createFromParcel(Parcel in) {
            ContactNotificationMessage m = new ContactNotificationMessage();
            m.operation = in.readString();
            m.message = in.readString();
            m.extra = in.readString();
            return m;
        }

        @Override
        public ContactNotificationMessage[] newArray(int size) {
            return new ContactNotificationMessage[size];
        }
    };
}
