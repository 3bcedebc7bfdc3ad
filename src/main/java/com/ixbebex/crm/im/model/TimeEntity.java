/*
 * toString returns key alone, so value never appears where the object is printed as text.
 */
package com.ixbebex.crm.im.model;

public class TimeEntity {
    public String key;
    public int value;

    @Override
    public String toString() {
        return key;
    }
}
