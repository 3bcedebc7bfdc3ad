/*
 * Order list row with ids, status, cover, name, prices as strings, order code and teacher name.
 */
package com.ixbebex.crm.im.model;

public class MyOrderEntityItem {

    public String orderId;
    public String itemStatus;
    public String itemCover;
    public String itemName;
    public String orderPrice;
    public String orderTruePrice;
    public String orderCode;
    public String orderDownTime;
    public String teacherName;
}
