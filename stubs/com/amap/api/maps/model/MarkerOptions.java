// Stand-in for the AMap SDK (com.amap.api), which the registry doesn't serve: how a marker that
// AMap.addMarkers draws looks (position, anchor, title, icon).
package com.amap.api.maps.model;

public final class MarkerOptions {

    LatLng position;
    /**
     * The anchor is kept but never read, since the placeholder map centres each dot on the
     * position. The SDK instead places the icon by this anchor, which defaults to the bottom
     * centre.
     */
    float anchorU = 0.5f;
    float anchorV = 1f;
    String title;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
