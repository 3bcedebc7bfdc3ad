// Part of the stand-in for RongCloud IMLib (io.rong.message), which the registry doesn't serve: a
// short video, {"sightUrl", "duration" (s)} on the wire. The sender's file is uploaded by the app
// (RongIM.sendMediaMessage) before it is sent.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:SightMsg", flag = 3)
public class SightMessage extends MessageContent {

    private Uri localPath;
    private Uri mediaUrl;
    private int duration;

    private SightMessage() {
    }

    public SightMessage(byte[] data) {
        JSONObject o = Json.parse(data);
        String url = Json.string(o, "sightUrl");
        mediaUrl = url == null ? null : Uri.parse(url);
        duration = o.optInt("duration");
    }

    public static SightMessage obtain(Uri localPath, int duration) {
        SightMessage m = new SightMessage();
        m.localPath = localPath;
        m.duration = duration;
        return m;
    }

    public Uri getLocalPath() {
        return localPath;
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(Uri mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Only sightUrl and duration go on the wire here; IMLib's SightMessage also carries a Base64
     * thumbnail, the file size and the file name.
     */
    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        Json.put(o, "sightUrl", mediaUrl == null ? null : mediaUrl.toString());
        Json.put(o, "duration", duration);
        return Json.bytes(o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(localPath, flags);
        dest.writeParcelable(mediaUrl, flags);
        dest.writeInt(duration);
    }

    public static final Creator<SightMessage> CREATOR = new Creator<SightMessage>() {
        @Override
        public SightMessage createFromParcel(Parcel in) {
            SightMessage m = new SightMessage();
            m.localPath = in.readParcelable(Uri.class.getClassLoader());
            m.mediaUrl = in.readParcelable(Uri.class.getClassLoader());
            m.duration = in.readInt();
            return m;
        }

        @Override
        public SightMessage[] newArray(int size) {
            return new SightMessage[size];
        }
    };
}
