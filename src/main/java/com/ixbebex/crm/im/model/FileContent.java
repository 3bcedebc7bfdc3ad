/*
 * File url, name, type, size, send time and nickname, carried as six strings through Parcels.
 */
package com.ixbebex.crm.im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FileContent implements Parcelable {

    public String fileUrl;
    public String fileName;
    public String fileType;
    public String fileSize;
    public String sendTime;
    public String displayName;//昵称

    public FileContent() {
    }

    /**
     * Reads the six strings in the same order writeToParcel writes them, so a new field must be
     * added at the same position on both sides.
     */
    protected FileContent(Parcel in) {
        this.fileUrl = in.readString();
        this.fileName = in.readString();
        this.fileType = in.readString();
        this.fileSize = in.readString();
        this.sendTime = in.readString();
        this.displayName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileUrl);
        dest.writeString(this.fileName);
        dest.writeString(this.fileType);
        dest.writeString(this.fileSize);
        dest.writeString(this.sendTime);
        dest.writeString(this.displayName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild a FileContent from a Parcel or to allocate a typed array.
     */
    public static final Creator<FileContent> CREATOR = new Creator<FileContent>() {
        @Override
        public FileContent createFromParcel(Parcel source) {
            return new FileContent(source);
        }

        @Override
        public FileContent[] newArray(int size) {
            return new FileContent[size];
        }
    };
}
