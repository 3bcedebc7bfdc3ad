/*
 * An int code plus titleStr, which starts as an empty string rather than null.
 */
package com.ixbebex.crm.im.model;

public class TitleResult {
    public int code;
    public String titleStr="";
}
