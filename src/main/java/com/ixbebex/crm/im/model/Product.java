/*
 * Public-field holder pairing a course id with a course number string.
 */
package com.ixbebex.crm.im.model;

public class Product {

    public String courseNum;
    public String courseId;
}
