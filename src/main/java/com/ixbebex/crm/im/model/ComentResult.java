/*
 * Comment result holding a numeric id, moment id, position and text.
 */
package com.ixbebex.crm.im.model;

public class ComentResult {

    public int id;
    public String momentId;
    public int postion;
    public String content;
}
