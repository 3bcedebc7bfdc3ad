/*
 * Group reply where Gson fills id from JSON key id or groupId, plus the members' statuses.
 */
package com.ixbebex.crm.im.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupResult {

    @SerializedName(alternate = "groupId",value = "id")
    public String id;
    public List<AddMemberResult> userStatus;
}
