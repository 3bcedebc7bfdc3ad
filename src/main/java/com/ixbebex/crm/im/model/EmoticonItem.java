/*
 * Sticker entry whose string fields default to empty strings rather than null.
 */
package com.ixbebex.crm.im.model;

public class EmoticonItem {
    public int id;
    public String userCode="";
    public String emoticon="";
    public int sort;
    public String uniqueCode="";
    public boolean isCheck = false;
    public String height = "";
    public String width = "";
}
