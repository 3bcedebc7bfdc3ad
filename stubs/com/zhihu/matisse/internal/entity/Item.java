// Stand-in for Matisse (com.zhihu.matisse), which the registry doesn't serve: a chosen file as the
// filters see it.
package com.zhihu.matisse.internal.entity;

import android.net.Uri;

/**
 * Matisse's Item also has an id and a duration and is Parcelable.
 */
public class Item {
    public final Uri uri;
    /** e.g. "image/png", or null when the provider doesn't tell */
    public final String mimeType;
    /** bytes, 0 when the provider doesn't tell */
    public final long size;

    public Item(Uri uri, String mimeType, long size) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.size = size;
    }
}
