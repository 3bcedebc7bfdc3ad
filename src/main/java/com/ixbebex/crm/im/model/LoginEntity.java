/*
 * Login reply carrying refresh, access and IM tokens plus the user's profile, role and
 * registration step.
 */
package com.ixbebex.crm.im.model;

public class LoginEntity {

    public String refreshToken;
    public String imToken;
    public String nickname;
    public String accessToken;
    public int userRole; // 9  1订货  2益美
    public String username;
    public String avatar;
    public int registerStep; // 1 完善信息流程（1,2,3都需要去完善）
                  // 2 选择地址，进入临检团
                  // 0 后续其他流程


}
