/*
 * Per-group details of one member, stored by Room in table group_member_info_des and able to pass
 * through Parcels. A row is keyed by the pair of group id and member id, so one member can have a
 * separate row in each group. The Parcel constructor and writeToParcel move the seven strings in
 * the same fixed order.
 */
package com.ixbebex.crm.im.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;

@Entity(tableName = "group_member_info_des", primaryKeys = {"groupId", "memberId"})
public class GroupMemberInfoDes implements Parcelable {

    // Part of the composite key. It starts as an empty string so a new instance has a non-null
    // key, but the setter stores whatever value it is given.
    @NonNull
    private String groupId = "";
    @NonNull
    private String memberId = "";
    private String groupNickname;
    private String region;
    private String phone;
    // Room names each column after its field, so renaming WeChat or Alipay changes the table
    // schema.
    private String WeChat;
    private String Alipay;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getGroupNickname() {
        return groupNickname;
    }

    public void setGroupNickname(String groupNickname) {
        this.groupNickname = groupNickname;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWeChat() {
        return WeChat;
    }

    public void setWeChat(String weChat) {
        WeChat = weChat;
    }

    public String getAlipay() {
        return Alipay;
    }

    public void setAlipay(String alipay) {
        Alipay = alipay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        dest.writeString(this.memberId);
        dest.writeString(this.groupNickname);
        dest.writeString(this.region);
        dest.writeString(this.phone);
        dest.writeString(this.WeChat);
        dest.writeString(this.Alipay);
    }

    // The no-argument constructor leaves both key fields as empty strings and every other field
    // null.
    public GroupMemberInfoDes() {
    }

    // The read order must mirror writeToParcel exactly. A string that was written as null comes
    // back as null, replacing the empty-string key defaults.
    protected GroupMemberInfoDes(Parcel in) {
        this.groupId = in.readString();
        this.memberId = in.readString();
        this.groupNickname = in.readString();
        this.region = in.readString();
        this.phone = in.readString();
        this.WeChat = in.readString();
        this.Alipay = in.readString();
    }

    public static final Creator<GroupMemberInfoDes> CREATOR = new Creator<GroupMemberInfoDes>() {
        @Override
        public GroupMemberInfoDes createFromParcel(Parcel source) {
            return new GroupMemberInfoDes(source);
        }

        @Override
        public GroupMemberInfoDes[] newArray(int size) {
            return new GroupMemberInfoDes[size];
        }
    };

    // Prints every field, with null values shown as the text null.
    @Override
    public String toString() {
        return
                "GroupMemberInfoDes{" +
                        "groupId='" + groupId + '\'' +
                        ", memberId='" + memberId + '\'' +
                        ", groupNickname='" + groupNickname + '\'' +
                        ", region='" + region + '\'' +
                        ", phone='" + phone + '\'' +
                        ", WeChat='" + WeChat + '\'' +
                        ", Alipay='" + Alipay + '\'' +
                        '}';
    }
}
