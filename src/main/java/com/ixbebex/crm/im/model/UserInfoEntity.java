/*
 * Public profile fields in which the counts are strings while special and userId are ints, with
 * imToken carried alongside the profile data.
 */
package com.ixbebex.crm.im.model;

public class UserInfoEntity {

    public String avatar;
    public String nickname;
    public String fansCount;
    public String concernCount;
    public String collectCount;
    public String imToken;
    public String signature;
    public int special;
    public String username;
    public String userCode;
    public int userId;
    public String userRole;

}
