// Part of the stand-in for RongCloud IMLib (io.rong.message), which the registry doesn't serve: what
// a recalled message becomes, {"operatorId", "recallTime", "originalObjectName"} (made by the relay).
package io.rong.message;

import android.os.Parcel;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:RcNtf", flag = 1)
public class RecallNotificationMessage extends NotificationMessage {

    private String operatorId;
    private long recallTime;
    private String originalObjectName;

    private RecallNotificationMessage() {
    }

    public RecallNotificationMessage(byte[] data) {
        JSONObject o = Json.parse(data);
        operatorId = Json.string(o, "operatorId");
        recallTime = o.optLong("recallTime");
        originalObjectName = Json.string(o, "originalObjectName");
    }

    /**
     * Only the operator id has a getter here; IMLib's RecallNotificationMessage also offers
     * getRecallTime and getOriginalObjectName.
     */
    public String getOperatorId() {
        return operatorId;
    }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        Json.put(o, "operatorId", operatorId);
        Json.put(o, "recallTime", recallTime);
        Json.put(o, "originalObjectName", originalObjectName);
        return Json.bytes(o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(operatorId);
        dest.writeLong(recallTime);
        dest.writeString(originalObjectName);
    }

    public static final Creator<RecallNotificationMessage> CREATOR = new Creator<RecallNotificationMessage>() {
        @Override
        public RecallNotificationMessage createFromParcel(Parcel in) {
            RecallNotificationMessage m = new RecallNotificationMessage();
            m.operatorId = in.readString();
            m.recallTime = in.readLong();
            m.originalObjectName = in.readString();
            return m;
        }

        @Override
        public RecallNotificationMessage[] newArray(int size) {
            return new RecallNotificationMessage[size];
        }
    };
}
