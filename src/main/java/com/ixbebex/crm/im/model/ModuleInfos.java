/*
 * Entry of five strings (name, icon, action type, action parameter, target scene) that passes
 * through Parcels.
 */
package com.ixbebex.crm.im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ModuleInfos implements Parcelable {

    public String name;
    public String icon;
    public String actionType;
    public String actionParam;
    public String targetScene;

    /**
     * This is the only declared constructor, and it reads fields in the order writeToParcel writes
     * them, so both must change together.
     */
    protected ModuleInfos(Parcel in) {
        this.name = in.readString();
        this.icon = in.readString();
        this.actionType = in.readString();
        this.actionParam = in.readString();
        this.targetScene = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.actionType);
        dest.writeString(this.actionParam);
        dest.writeString(this.targetScene);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this to rebuild entries from a Parcel, and newArray returns an array of nulls.
     */
    public static final Creator<ModuleInfos> CREATOR = new Creator<ModuleInfos>() {
        @Override
        public ModuleInfos createFromParcel(Parcel source) {
            return new ModuleInfos(source);
        }

        @Override
        public ModuleInfos[] newArray(int size) {
            return new ModuleInfos[size];
        }
    };
}
