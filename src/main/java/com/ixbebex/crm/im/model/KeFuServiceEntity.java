/*
 * Account record holding a user code, avatar, token and nickname.
 */
package com.ixbebex.crm.im.model;

public class KeFuServiceEntity {

    public String userCode;
    public String avatar;
    public String token;
    public String nickname;
}
