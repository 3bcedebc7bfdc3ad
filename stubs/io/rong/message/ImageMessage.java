// Part of the stand-in for RongCloud IMLib (io.rong.message), which the registry doesn't serve: an
// image message, {"content": Base64 JPEG thumbnail, "imageUri": remote URL, "isFull": bool} on the
// wire. The sender's file is uploaded by the app (RongIM.sendImageMessage) before it is sent.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:ImgMsg", flag = 3)
public class ImageMessage extends MessageContent {

    private Uri thumUri;
    private Uri localUri;
    private Uri remoteUri;
    private boolean isFull;

    private ImageMessage() {
    }

    /**
     * Reads only content, imageUri and isFull, and writes the thumbnail to a file as soon as the
     * message is decoded; the SDK's ImageMessage also decodes an extra string and the sender's
     * user info, which this stub drops.
     */
    public ImageMessage(byte[] data) {
        JSONObject o = Json.parse(data);
        thumUri = Thumbs.save(Json.string(o, "content"));
        String remote = Json.string(o, "imageUri");
        remoteUri = remote == null ? null : Uri.parse(remote);
        isFull = o.optBoolean("isFull");
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri, boolean isFull) {
        ImageMessage m = new ImageMessage();
        m.thumUri = thumUri;
        m.localUri = localUri;
        m.isFull = isFull;
        return m;
    }

    public Uri getThumUri() {
        return thumUri;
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

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        Json.put(o, "content", Thumbs.make(thumUri));
        Json.put(o, "imageUri", remoteUri == null ? null : remoteUri.toString());
        Json.put(o, "isFull", isFull);
        return Json.bytes(o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(thumUri, flags);
        dest.writeParcelable(localUri, flags);
        dest.writeParcelable(remoteUri, flags);
        dest.writeInt(isFull ? 1 : 0);
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel in) {
            ImageMessage m = new ImageMessage();
            m.thumUri = in.readParcelable(Uri.class.getClassLoader());
            m.localUri = in.readParcelable(Uri.class.getClassLoader());
            m.remoteUri = in.readParcelable(Uri.class.getClassLoader());
            m.isFull = in.readInt() == 1;
            return m;
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
