// Stand-in for the AMap SDK (com.amap.api), which the registry doesn't serve: how
// AMapLocationClient locates. With onceLocation it reports one location per startLocation,
// otherwise one every 2 seconds; needAddress says whether the address is filled in. Mode, timeout
// and cache only matter to a real positioning service and are only kept.
package com.amap.api.location;

public class AMapLocationClientOption {

    /**
     * This stub defines only Battery_Saving, whereas the SDK's AMapLocationMode also has
     * Hight_Accuracy and Device_Sensors.
     */
    public enum AMapLocationMode {
        Battery_Saving
    }

    /**
     * The client repeats reports at this fixed interval, and this stub has no setInterval to
     * change it, unlike the SDK option, whose setInterval sets the repeat interval.
     */
    static final long INTERVAL_MILLIS = 2000;

    AMapLocationMode locationMode;
    long httpTimeOut = 30000;
    boolean needAddress = true;
    boolean locationCacheEnable = true;
    boolean onceLocation;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long millis) {
        httpTimeOut = millis;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean need) {
        needAddress = need;
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        locationCacheEnable = enable;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    AMapLocationClientOption copy() {
        AMapLocationClientOption copy = new AMapLocationClientOption();
        copy.locationMode = locationMode;
        copy.httpTimeOut = httpTimeOut;
        copy.needAddress = needAddress;
        copy.locationCacheEnable = locationCacheEnable;
        copy.onceLocation = onceLocation;
        return copy;
    }
}
