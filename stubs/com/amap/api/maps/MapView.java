// Stand-in for the AMap SDK (com.amap.api), which the registry doesn't serve. The real view draws
// map tiles that the vendor's servers send with a vendor key. This placeholder draws no tiles: a
// flat background, the circles as rings and the markers as dots (with their titles while the
// info window is shown), placed by the camera in the usual web-map (Mercator) projection.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {

    private static final String KEY_LAT = "com.amap.api.maps.MapView.lat";
    private static final String KEY_LNG = "com.amap.api.maps.MapView.lng";
    private static final String KEY_ZOOM = "com.amap.api.maps.MapView.zoom";
    private static final double EARTH_CIRCUMFERENCE_METRES = 2 * Math.PI * 6378137.0;
    private static final float TILE_DP = 256f;

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    public AMap getMap() {
        return map;
    }

    /** Restores the camera that onSaveInstanceState kept. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
            map.setCamera(new CameraPosition(new LatLng(savedInstanceState.getDouble(KEY_LAT),
                    savedInstanceState.getDouble(KEY_LNG)), savedInstanceState.getFloat(KEY_ZOOM)));
        }
    }

    public void onResume() {
        invalidate();
    }

    /**
     * This stub's onPause does nothing, whereas the SDK's MapView pauses its map rendering here
     * until onResume.
     */
    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCamera();
        outState.putDouble(KEY_LAT, camera.target.latitude);
        outState.putDouble(KEY_LNG, camera.target.longitude);
        outState.putFloat(KEY_ZOOM, camera.zoom);
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    map.onLoaded();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xEE, 0xEB, 0xE3));
        CameraPosition camera = map.getCamera();
        double worldSize = TILE_DP * density * Math.pow(2, camera.zoom);
        double centreX = worldX(camera.target, worldSize);
        double centreY = worldY(camera.target, worldSize);
        float halfW = getWidth() / 2f;
        float halfH = getHeight() / 2f;

        for (Circle circle : map.getCircles()) {
            LatLng centre = circle.getCenter();
            if (centre == null) {
                continue;
            }
            float x = (float) (worldX(centre, worldSize) - centreX) + halfW;
            float y = (float) (worldY(centre, worldSize) - centreY) + halfH;
            double metresPerPixel = EARTH_CIRCUMFERENCE_METRES
                    * Math.cos(Math.toRadians(centre.latitude)) / worldSize;
            float r = (float) (circle.getRadius() / metresPerPixel);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(0x33, 0x1E, 0x88, 0xE5));
            canvas.drawCircle(x, y, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.getStrokeWidth());
            paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
            canvas.drawCircle(x, y, r, paint);
        }

        float dot = 6 * density;
        paint.setTextSize(12 * density);
        for (Marker marker : map.getMarkers()) {
            LatLng position = marker.getPosition();
            if (position == null) {
                continue;
            }
            float x = (float) (worldX(position, worldSize) - centreX) + halfW;
            float y = (float) (worldY(position, worldSize) - centreY) + halfH;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
            canvas.drawCircle(x, y, dot, paint);
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                paint.setColor(Color.rgb(0x33, 0x33, 0x33));
                canvas.drawText(marker.getTitle(), x + 2 * dot, y + dot, paint);
            }
        }
    }

    private static double worldX(LatLng point, double worldSize) {
        return (point.longitude + 180.0) / 360.0 * worldSize;
    }

    private static double worldY(LatLng point, double worldSize) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, point.latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
