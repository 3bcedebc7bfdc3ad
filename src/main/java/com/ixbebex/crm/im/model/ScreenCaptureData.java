/*
 * Pairs a uri string with a long timeStamp, both set by the constructor and left public.
 */
package com.ixbebex.crm.im.model;

public class ScreenCaptureData {
    public String uri;
    public long timeStamp;

    public ScreenCaptureData(String uri, long timeStamp) {
        this.uri = uri;
        this.timeStamp = timeStamp;
    }
}
