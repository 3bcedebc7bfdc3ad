/*
 * Group id, user id and minutes, all held as strings.
 */
package com.ixbebex.crm.im.model;

public class UserMuteRequest {

    public String groupId;
    public String userId;
    public String minutes;
}
