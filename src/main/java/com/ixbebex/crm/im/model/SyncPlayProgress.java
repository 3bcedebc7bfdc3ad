/*
 * Pairs a long progress value with an int postion.
 */
package com.ixbebex.crm.im.model;

public class SyncPlayProgress {

    public long progress;
    public int postion;
}
