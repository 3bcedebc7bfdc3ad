// Stand-in for the AMap SDK (com.amap.api), which the registry doesn't serve: the map model
// behind a MapView (camera, circles, markers and listeners). The MapView draws it as a
// placeholder: a flat background with the circles and markers on it.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera, circles and markers in memory, and every change (adding, clearing, moving the
 * camera, or a circle or marker changing through the shared redraw runnable) posts an invalidate
 * of the MapView. moveCamera jumps at once and calls both listener methods in turn on the calling
 * thread; addMarkers with moveToCenter centres on the mean of the non-null positions at the
 * current zoom, and onLoaded tells its listener at most once.
 */
public final class AMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private final Runnable redraw;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 3f);
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedListener mapLoadedListener;
    private boolean loaded;

    AMap(MapView view) {
        this.view = view;
        this.redraw = new Runnable() {
            @Override
            public void run() {
                AMap.this.view.postInvalidate();
            }
        };
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, redraw);
        circles.add(circle);
        redraw.run();
        return circle;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        redraw.run();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    /** Removes every circle and marker from the map. */
    public void clear() {
        circles.clear();
        markers.clear();
        redraw.run();
    }

    /** Adds the markers; with moveToCenter the camera moves to the middle of their positions. */
    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> added = new ArrayList<>();
        double latSum = 0;
        double lngSum = 0;
        int placed = 0;
        for (MarkerOptions option : options) {
            Marker marker = new Marker(option, redraw);
            markers.add(marker);
            added.add(marker);
            LatLng position = option.getPosition();
            if (position != null) {
                latSum += position.latitude;
                lngSum += position.longitude;
                placed++;
            }
        }
        if (moveToCenter && placed > 0) {
            moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(latSum / placed, lngSum / placed), camera.zoom));
        } else {
            redraw.run();
        }
        return added;
    }

    CameraPosition getCamera() {
        return camera;
    }

    void setCamera(CameraPosition position) {
        camera = position;
        redraw.run();
    }

    List<Circle> getCircles() {
        return circles;
    }

    List<Marker> getMarkers() {
        return markers;
    }

    /** Tells the listener once, after the view first got its size. */
    void onLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        if (mapLoadedListener != null) {
            mapLoadedListener.onMapLoaded();
        }
    }
}
