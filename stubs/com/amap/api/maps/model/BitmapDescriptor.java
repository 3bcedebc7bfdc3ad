// Stand-in for the AMap SDK (com.amap.api), which the registry doesn't serve: a marker icon.
// The placeholder map draws markers as dots, so the icon is only kept.
package com.amap.api.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
