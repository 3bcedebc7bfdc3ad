// Part of the stand-in for the AMap SDK (com.amap.api), which the registry doesn't serve. There is
// no positioning or search service here, so the location client and the POI search both report
// the one place that the setting "amap.stub.location" names, as "lat,lng,address" (the address
// may hold commas). It is read from the system property of that name, else from the
// application's <meta-data android:name="amap.stub.location">, else the default below.
package com.amap.api.location;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class ConfiguredPlace {

    public static final String SETTING = "amap.stub.location";
    static final String DEFAULT_VALUE = "39.908722,116.397499,北京市东城区天安门广场";

    public final double latitude;
    public final double longitude;
    public final String address;

    private ConfiguredPlace(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    /** @throws IllegalArgumentException when the setting is not "lat,lng,address" */
    public static ConfiguredPlace read(Context context) {
        return parse(settingValue(context));
    }

    private static String settingValue(Context context) {
        String value = System.getProperty(SETTING);
        if (value != null) {
            return value;
        }
        if (context != null) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                if (metaData != null && metaData.getString(SETTING) != null) {
                    return metaData.getString(SETTING);
                }
            } catch (PackageManager.NameNotFoundException ignored) {
                // no application info: use the default
            }
        }
        return DEFAULT_VALUE;
    }

    static ConfiguredPlace parse(String value) {
        String[] parts = value.split(",", 3);
        if (parts.length < 3 || parts[2].trim().isEmpty()) {
            throw new IllegalArgumentException(
                    SETTING + " must be \"lat,lng,address\", got \"" + value + "\"");
        }
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(parts[0].trim());
            longitude = Double.parseDouble(parts[1].trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(
                    SETTING + " must start with two numbers \"lat,lng,\", got \"" + value + "\"");
        }
        if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
            throw new IllegalArgumentException(
                    SETTING + " has a latitude or longitude out of range: \"" + value + "\"");
        }
        return new ConfiguredPlace(latitude, longitude, parts[2].trim());
    }
}
