/*
 * Public-field result with id, phone, an int registerStep, and access, refresh and imToken
 * strings.
 */
package com.ixbebex.crm.im.model;

public class RegisterResult {

    public String id;
    public int registerStep;
    public String refreshToken;
    public String accessToken;
    public String phone;

    public String imToken;
}
