/*
 * Holds gender, nickname, registerStep, avatar and bigAvatar, all as strings.
 */
package com.ixbebex.crm.im.model;

public class UpdateInfoEntiy {

    public String gender;
    public String nickname;
    public String registerStep;
    public String avatar;
    public String bigAvatar;
}
