/*
 * File url, name, type and size, all held as strings.
 */
package com.ixbebex.crm.im.model;

public class FileResult {

    public String fileUrl;
    public String fileName;
    public String fileType;
    public String fileSize;
}
