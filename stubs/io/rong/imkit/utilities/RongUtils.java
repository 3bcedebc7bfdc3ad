// Part of the stand-in for RongCloud IMKit (io.rong.imkit), which the registry doesn't serve: size
// conversion by the screen's density.
package io.rong.imkit.utilities;

import android.content.res.Resources;

public final class RongUtils {
    private RongUtils() {
    }

    public static int dip2px(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
