// Stand-in for Matisse (com.zhihu.matisse), which the registry doesn't serve: where a camera shot goes.
// The photo is written in the app's pictures folder through the FileProvider of this authority;
// isPublic is kept as given, the shared gallery being out of reach of a FileProvider.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
