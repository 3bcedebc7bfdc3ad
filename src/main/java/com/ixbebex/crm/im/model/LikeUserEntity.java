/*
 * Pairs a user code with a display name.
 */
package com.ixbebex.crm.im.model;

public class LikeUserEntity {

    public String userCode;
    public String displayName;
}
