/*
 * Wraps a single int status field.
 */
package com.ixbebex.crm.im.model;

public class ScreenCaptureResult {

    public int status;
}
