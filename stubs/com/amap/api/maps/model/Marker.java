// Stand-in for the AMap SDK (com.amap.api), which the registry doesn't serve: a marker on the
// map. The placeholder map draws it as a dot, and its title beside it while the info window is
// shown.
package com.amap.api.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final Runnable onChange;
    private boolean infoWindowShown;

    /** Made by AMap.addMarkers; onChange redraws the map. */
    public Marker(MarkerOptions options, Runnable onChange) {
        this.position = options.position;
        this.title = options.title;
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        onChange.run();
    }
}
