/*
 * Carries the notice sent after someone joins a group by scanning a member's QR code: the
 * inviter's id and nickname, plus the invited user's nickname and id, all as strings. Incoming
 * payloads arrive through the byte[] constructor, which decodes UTF-8 JSON whose keys match the
 * field names. writeToParcel and the Parcel constructor move the same four fields, and CREATOR
 * calls that constructor. encode returns an empty array whatever the fields hold.
 */
package com.ixbebex.crm.im.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/*****************************************************
 * Description     二维码进群后，发送消息
 *****************************************************/

@MessageTag(value = "app:CyInvGroupMessage", flag = 1)
public class CyInvGroupMessage extends MessageContent {

    /**
     * The item provider compares this with the current user id to choose 你 over a name, so it must
     * be non-null there.
     */
    private String invitorId;
    private String nickname;
    private String beInvitedUserNickname;
    /**
     * Held as one string. The item provider compares it whole with the current user id and also
     * uses it as the key for a member-cache lookup.
     */
    private String beInvitedUserIds;

    public String getInvitorId() {
        return invitorId;
    }

    public void setInvitorId(String invitorId) {
        this.invitorId = invitorId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBeInvitedUserNickname() {
        return beInvitedUserNickname;
    }

    public void setBeInvitedUserNickname(String beInvitedUserNickname) {
        this.beInvitedUserNickname = beInvitedUserNickname;
    }

    public String getBeInvitedUserIds() {
        return beInvitedUserIds;
    }

    public void setBeInvitedUserIds(String beInvitedUserIds) {
        this.beInvitedUserIds = beInvitedUserIds;
    }


    /**
     * Fields are written in the order invitorId, nickname, beInvitedUserNickname,
     * beInvitedUserIds. The Parcel constructor reads them back in that same order, so both must
     * change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.invitorId);
        ParcelUtils.writeToParcel(dest, this.nickname);
        ParcelUtils.writeToParcel(dest, this.beInvitedUserNickname);
        ParcelUtils.writeToParcel(dest, this.beInvitedUserIds);
    }


    @Override
    public byte[] encode() {
        return new byte[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private CyInvGroupMessage() {
    }

    /**
     * Each key is copied only if present, so an absent key leaves its field null. A payload that
     * is not a JSON object logs the parse error and leaves all four fields null.
     */
    public CyInvGroupMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("invitorId")) {
                invitorId = jsonObj.optString("invitorId");
            }
            if (jsonObj.has("nickname")) {
                nickname = jsonObj.optString("nickname");
            }
            if (jsonObj.has("beInvitedUserNickname")) {
                beInvitedUserNickname = jsonObj.optString("beInvitedUserNickname");
            }
            if (jsonObj.has("beInvitedUserIds")) {
                beInvitedUserIds = jsonObj.optString("beInvitedUserIds");
            }

        } catch (JSONException e) {
            Log.e("CyGroupAuthMessage", e.getMessage());
        }
    }


    public static final Parcelable.Creator<CyInvGroupMessage> CREATOR = new Parcelable.Creator<CyInvGroupMessage>() {

        @Override
        public CyInvGroupMessage createFromParcel(Parcel source) {
            return new CyInvGroupMessage(source);
        }

        @Override
        public CyInvGroupMessage[] newArray(int size) {
            return new CyInvGroupMessage[size];
        }
    };

    public CyInvGroupMessage(Parcel parcel) {
        this.invitorId = (String) ParcelUtils.readFromParcel(parcel);
        this.nickname = (String) ParcelUtils.readFromParcel(parcel);
        this.beInvitedUserNickname = (String) ParcelUtils.readFromParcel(parcel);
        this.beInvitedUserIds = (String) ParcelUtils.readFromParcel(parcel);
    }
}
