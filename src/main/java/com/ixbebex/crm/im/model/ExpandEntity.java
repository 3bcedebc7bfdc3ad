/*
 * Pairs an invite code with an int user role.
 */
package com.ixbebex.crm.im.model;

public class ExpandEntity {

    public String inviteCode;
    public int userRole;
}
