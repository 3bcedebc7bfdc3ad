/*
 * Carries a group id and a user id as public strings.
 */
package com.ixbebex.crm.im.model;

public class StopMuteRequest {

    public String groupId;
    public String userId;
}
