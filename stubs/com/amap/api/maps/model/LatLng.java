// Stand-in for the AMap SDK (com.amap.api), which the registry doesn't serve: a point in degrees.
package com.amap.api.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * The degrees are kept exactly as given. The AMap class instead clamps latitude to ±90 and
     * wraps longitude into the −180 to 180 range.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
