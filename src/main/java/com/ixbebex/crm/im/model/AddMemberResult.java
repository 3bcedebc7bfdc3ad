/*
 * Pairs one member's int status with that member's id.
 */
package com.ixbebex.crm.im.model;

public class AddMemberResult {

    public int status;
    public String id;
}
