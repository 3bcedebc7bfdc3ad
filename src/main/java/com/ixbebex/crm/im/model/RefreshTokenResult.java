/*
 * Holds a refresh token and an access token as public strings.
 */
package com.ixbebex.crm.im.model;

public class RefreshTokenResult {

    public String refreshToken;
    public String accessToken;
}
