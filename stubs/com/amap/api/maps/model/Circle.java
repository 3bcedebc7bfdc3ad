// Stand-in for the AMap SDK (com.amap.api), which the registry doesn't serve: a circle on the
// map, with its radius in metres along the earth's surface.
package com.amap.api.maps.model;

public final class Circle {

    private static final double EARTH_RADIUS_METRES = 6371008.8;

    private LatLng center;
    private final double radius;
    private final float strokeWidth;
    private final Runnable onChange;

    /** Made by AMap.addCircle; onChange redraws the map. */
    public Circle(CircleOptions options, Runnable onChange) {
        this.center = options.center;
        this.radius = options.radius;
        this.strokeWidth = options.strokeWidth;
        this.onChange = onChange;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        onChange.run();
    }

    public double getRadius() {
        return radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /** Whether the point lies within the radius of the centre (great-circle distance). */
    public boolean contains(LatLng point) {
        if (point == null || center == null) {
            return false;
        }
        return distanceMetres(center, point) <= radius;
    }

    static double distanceMetres(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
