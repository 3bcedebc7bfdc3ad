/*
 * Same order fields as MyOrderEntityItem, plus orderState and payType, all held as strings.
 */
package com.ixbebex.crm.im.model;

public class OrderEntity {

    public String orderId;
    public String itemStatus;
    public String itemCover;
    public String itemName;
    public String orderPrice;
    public String orderTruePrice;
    public String orderCode;
    public String orderDownTime;
    public String teacherName;
    public String orderState;
    public String payType;
}
