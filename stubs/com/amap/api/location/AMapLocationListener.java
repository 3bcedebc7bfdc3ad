// Stand-in for the AMap SDK (com.amap.api), which the registry doesn't serve: receives each
// location that AMapLocationClient reports.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
