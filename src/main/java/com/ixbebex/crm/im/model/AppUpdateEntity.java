/*
 * Update-check data that can pass through Android Parcels, with four ints and three strings copied
 * one field at a time.
 */
package com.ixbebex.crm.im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppUpdateEntity  implements Parcelable {

    public int upgrade;
    public int forceUpgrade;
    public String url;
    public String version;
    public String upgradeLog;
    public int needRemind;

    public AppUpdateEntity() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, so version comes before url here, unlike
     * the field order. Both sides must change together.
     */
    protected AppUpdateEntity(Parcel in) {
        this.upgrade = in.readInt();
        this.forceUpgrade = in.readInt();
        this.version = in.readString();
        this.url = in.readString();
        this.upgradeLog = in.readString();
        this.needRemind = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.upgrade);
        dest.writeInt(this.forceUpgrade);
        dest.writeString(this.version);
        dest.writeString(this.url);
        dest.writeString(this.upgradeLog);
        dest.writeInt(this.needRemind);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild instances, and newArray only allocates an
     * array of nulls.
     */
    public static final Creator<AppUpdateEntity> CREATOR = new Creator<AppUpdateEntity>() {
        @Override
        public AppUpdateEntity createFromParcel(Parcel source) {
            return new AppUpdateEntity(source);
        }

        @Override
        public AppUpdateEntity[] newArray(int size) {
            return new AppUpdateEntity[size];
        }
    };
}
