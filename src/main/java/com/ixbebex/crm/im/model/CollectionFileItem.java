/*
 * Saved-item record passed through Parcels as five strings, while two UI flags stay local to each
 * instance.
 */
package com.ixbebex.crm.im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CollectionFileItem implements Parcelable {

    public String id;
    public String favContent;
    public String favType;
    public String createTime;
    public String msgId;
    /**
     * isPlayer and isSelect are not parceled, so a copy rebuilt by CREATOR starts with both set to
     * false whatever the source held.
     */
    public boolean isPlayer = false;
    public boolean isSelect = false;

    public CollectionFileItem() {
    }

    /**
     * The read order id, favContent, favType, createTime, msgId must match writeToParcel exactly,
     * or values land in the wrong fields.
     */
    protected CollectionFileItem(Parcel in) {
        this.id = in.readString();
        this.favContent = in.readString();
        this.favType = in.readString();
        this.createTime = in.readString();
        this.msgId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.favContent);
        dest.writeString(this.favType);
        dest.writeString(this.createTime);
        dest.writeString(this.msgId);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CollectionFileItem> CREATOR = new Creator<CollectionFileItem>() {
        @Override
        public CollectionFileItem createFromParcel(Parcel source) {
            return new CollectionFileItem(source);
        }

        @Override
        public CollectionFileItem[] newArray(int size) {
            return new CollectionFileItem[size];
        }
    };
}
