/*
 * Group user profile fields plus a long timestamp.
 */
package com.ixbebex.crm.im.model;

public class GroupUserEntity {
    public String id;
    public long timestamp;
    public String deleted;
    public String gender;
    public String portraitUri;
    public String nickname;
    public String phone;
}
