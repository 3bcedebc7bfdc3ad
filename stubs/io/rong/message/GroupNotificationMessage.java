// Part of the stand-in for RongCloud IMLib (io.rong.message), which the registry doesn't serve: a
// group event sent by the server, {"operatorUserId", "operation" (Create, Add, Kicked, Quit, Rename,
// Dismiss, ...), "data" (JSON text: operatorNickname, targetGroupName, targetUserIds, ...)}.
package io.rong.message;

import android.os.Parcel;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:GrpNtf", flag = 1)
public class GroupNotificationMessage extends NotificationMessage {

    /**
     * Only operatorUserId, operation and data are kept and encoded here; IMLib's
     * GroupNotificationMessage also carries a message and an extra field.
     */
    private String operatorUserId;
    private String operation;
    private String data;

    private GroupNotificationMessage() {
    }

    public GroupNotificationMessage(byte[] bytes) {
        JSONObject o = Json.parse(bytes);
        operatorUserId = Json.string(o, "operatorUserId");
        operation = Json.string(o, "operation");
        data = Json.string(o, "data");
    }

    public String getOperatorUserId() {
        return operatorUserId;
    }

    public String getOperation() {
        return operation;
    }

    public String getData() {
        return data;
    }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        Json.put(o, "operatorUserId", operatorUserId);
        Json.put(o, "operation", operation);
        Json.put(o, "data", data);
        return Json.bytes(o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(operatorUserId);
        dest.writeString(operation);
        dest.writeString(data);
    }

    public static final Creator<GroupNotificationMessage> CREATOR = new Creator<GroupNotificationMessage>() {
        @Override
        public GroupNotificationMessage createFromParcel(Parcel in) {
            GroupNotificationMessage m = new GroupNotificationMessage();
            m.operatorUserId = in.readString();
            m.operation = in.readString();
            m.data = in.readString();
            return m;
        }

        @Override
        public GroupNotificationMessage[] newArray(int size) {
            return new GroupNotificationMessage[size];
        }
    };
}
