/*
 * Holds a single verification_token string.
 */
package com.ixbebex.crm.im.model;

public class VerifyResult {

    public String verification_token;
}
