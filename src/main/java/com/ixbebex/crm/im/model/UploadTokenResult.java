/*
 * Two public text fields with no methods; both are null until assigned.
 */
package com.ixbebex.crm.im.model;

/**
 * The image upload credential of the legacy user API (UserService.getImageUploadToken); nothing
 * reads its fields.
 */
public class UploadTokenResult {
    public String target;
    public String token;
}
