/*
 * Video path with a long playProgress and an int postion.
 */
package com.ixbebex.crm.im.model;

public class VideoPlayerEntity {
    public String videoPath;
    public long playProgress;
    public int postion;
}
