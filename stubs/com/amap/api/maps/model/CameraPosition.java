// Stand-in for the AMap SDK (com.amap.api), which the registry doesn't serve: where the map looks
// (centre point and zoom level).
package com.amap.api.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
