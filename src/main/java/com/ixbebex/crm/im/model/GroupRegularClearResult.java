/*
 * Holds an int clearStatus, which is zero unless set.
 */
package com.ixbebex.crm.im.model;

public class GroupRegularClearResult {

    /**
     * clearStatus : 0
     */
    public int clearStatus;
}
