/*
 * Plain public fields for an order's id, code, pay type and pay parameter string.
 */
package com.ixbebex.crm.im.model;

public class PayEntity {

    public String orderId;
    public String orderCode;
    public String payType;
    public String orderPayParam;
}
