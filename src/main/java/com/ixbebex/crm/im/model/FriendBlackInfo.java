/*
 * A plain holder of three public text fields with no methods; each is null until assigned.
 */
package com.ixbebex.crm.im.model;

/**
 * A user on the current user's blacklist (UserService.getFriendBlackList); nothing reads its
 * fields.
 */
public class FriendBlackInfo {
    public String id;
    public String nickname;
    public String portraitUri;
}
