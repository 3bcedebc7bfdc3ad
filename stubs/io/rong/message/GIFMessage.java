// Part of the stand-in for RongCloud IMLib (io.rong.message), which the registry doesn't serve: a
// GIF message, {"name", "gifDataSize", "width", "height", "remoteUrl"} on the wire. The sender's
// file is uploaded by the app (RongIM.sendImageMessage) before it is sent.
package io.rong.message;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;

import org.json.JSONObject;

import java.io.File;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:GIFMsg", flag = 3)
public class GIFMessage extends MessageContent {

    private Uri localUri;
    private Uri remoteUri;
    private String name;
    private long gifDataSize;
    private int width;
    private int height;

    private GIFMessage() {
    }

    /**
     * Reads only the five wire keys; the sender's user info, which the SDK's built-in messages
     * decode from the same JSON, is dropped by this stub, so it stays unset on a received GIF.
     */
    public GIFMessage(byte[] data) {
        JSONObject o = Json.parse(data);
        name = Json.string(o, "name");
        gifDataSize = o.optLong("gifDataSize");
        width = o.optInt("width");
        height = o.optInt("height");
        String remote = Json.string(o, "remoteUrl");
        remoteUri = remote == null ? null : Uri.parse(remote);
    }

    /** A GIF from a local file: its name, size and dimensions are read from the file. */
    public static GIFMessage obtain(Uri localUri) {
        GIFMessage m = new GIFMessage();
        m.localUri = localUri;
        String path = localUri == null ? null : localUri.getPath();
        if (path != null) {
            File file = new File(path);
            m.name = file.getName();
            m.gifDataSize = file.length();
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            m.width = Math.max(bounds.outWidth, 0);
            m.height = Math.max(bounds.outHeight, 0);
        }
        return m;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }

    public String getName() {
        return name;
    }

    public long getGifDataSize() {
        return gifDataSize;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        Json.put(o, "name", name);
        Json.put(o, "gifDataSize", gifDataSize);
        Json.put(o, "width", width);
        Json.put(o, "height", height);
        Json.put(o, "remoteUrl", remoteUri == null ? null : remoteUri.toString());
        return Json.bytes(o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(localUri, flags);
        dest.writeParcelable(remoteUri, flags);
        dest.writeString(name);
        dest.writeLong(gifDataSize);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<GIFMessage> CREATOR = new Creator<GIFMessage>() {
        @Override
        public GIFMessage createFromParcel(Parcel in) {
            GIFMessage m = new GIFMessage();
            m.localUri = in.readParcelable(Uri.class.getClassLoader());
            m.remoteUri = in.readParcelable(Uri.class.getClassLoader());
            m.name = in.readString();
            m.gifDataSize = in.readLong();
            m.width = in.readInt();
            m.height = in.readInt();
            return m;
        }

        @Override
        public GIFMessage[] newArray(int size) {
            return new GIFMessage[size];
        }
    };
}
