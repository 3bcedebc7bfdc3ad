// Part of the stand-in for RongCloud IMLib (io.rong.common), which the registry doesn't serve: the
// parcel helpers that message contents write their text fields with (null survives).
package io.rong.common;

import android.os.Parcel;

/**
 * Strings only; IMLib's version also parcels numbers, lists and maps.
 */
public final class ParcelUtils {
    private ParcelUtils() {
    }

    public static void writeToParcel(Parcel out, String value) {
        out.writeString(value);
    }

    public static String readFromParcel(Parcel in) {
        return in.readString();
    }
}
