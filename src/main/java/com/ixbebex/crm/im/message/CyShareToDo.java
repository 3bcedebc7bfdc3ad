/*
 * Carries a shared to-do item under the RC:BackLogMsg tag with flag 3: its id, time, content and
 * name, all as strings. The byte[] constructor parses incoming UTF-8 JSON. The Parcel constructor
 * and writeToParcel move the same four fields in one fixed order, and CREATOR uses that Parcel
 * path. encode returns an empty array whatever the fields hold. CyShareToDoProvide shows name and
 * time, and passes dataId on when the item is tapped.
 */
package com.ixbebex.crm.im.message;

import android.os.Parcel;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/*****************************************************
 * Description     自定义发送协同消息
 *****************************************************/
@MessageTag(value = "RC:BackLogMsg", flag = 3)
public class CyShareToDo extends MessageContent {

    /**
     * Sent as the DETAIL_ID extra to the detail screen when the item is tapped.
     */
    private String dataId;
    /**
     * The provider formats this only when it contains a space; any other value is shown as is.
     */
    private String time;
    private String content;
    private String name;

   /**
    * Public, so callers can create an empty instance and fill it through the setters.
    */
   public CyShareToDo(){}

    public CyShareToDo(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Unlike the other keys, dataId is read without a has check. A missing key therefore
            // sets it to the empty string optString returns, while a missing time, content or name
            // stays null. A payload that is not JSON logs the error and leaves all fields null.
            this.dataId = jsonObj.optString("dataId");

            if (jsonObj.has("time")) {
                this.time = jsonObj.optString("time");
            }

            if (jsonObj.has("content")) {
                this.content = jsonObj.optString("content");
            }

            if (jsonObj.has("name")) {
                this.name = jsonObj.optString("name");
            }

        } catch (JSONException e) {
            Log.e("CyShareToDo", e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        return new byte[0];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order dataId, time, content, name must match the reads in the Parcel constructor.
        ParcelUtils.writeToParcel(dest, this.dataId);
        ParcelUtils.writeToParcel(dest, this.time);
        ParcelUtils.writeToParcel(dest, this.content);
        ParcelUtils.writeToParcel(dest, this.name);
    }

    public static final Creator<CyShareToDo> CREATOR = new Creator<CyShareToDo>() {

        @Override
        public CyShareToDo createFromParcel(Parcel source) {
            return new CyShareToDo(source);
        }

        @Override
        public CyShareToDo[] newArray(int size) {
            return new CyShareToDo[size];
        }
    };

    public CyShareToDo(Parcel parcel) {
        this.dataId = (String) ParcelUtils.readFromParcel(parcel);
        this.time = (String) ParcelUtils.readFromParcel(parcel);
        this.content = (String) ParcelUtils.readFromParcel(parcel);
        this.name = (String) ParcelUtils.readFromParcel(parcel);
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
