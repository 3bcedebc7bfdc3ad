/*
 * Key/value option plus two boolean flags that both start false.
 */
package com.ixbebex.crm.im.model;

public class MuteTimeItem {
    public String key;
    public String value;
    public boolean isSelect = false; //是否被选中
    public boolean isCustomer = false; //是否为自定义时间
}
