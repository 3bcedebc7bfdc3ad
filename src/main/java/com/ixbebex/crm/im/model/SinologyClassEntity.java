/*
 * Id, name and icon strings as public fields.
 */
package com.ixbebex.crm.im.model;

public class SinologyClassEntity {

    public String id;
    public String name;
    public String icon;
}
