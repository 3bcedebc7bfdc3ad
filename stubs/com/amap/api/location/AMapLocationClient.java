// Stand-in for the AMap SDK (com.amap.api), which the registry doesn't serve. The real client asks
// the vendor's positioning service; this one reports, on the main thread, the place that the
// setting "amap.stub.location" names (see ConfiguredPlace). Like the real client it reports
// error 12 while the app holds neither location permission, and error 1 when the setting is
// malformed.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

public class AMapLocationClient {

    private static final int ERROR_INVALID_PARAMETER = 1;
    private static final int ERROR_NO_PERMISSION = 12;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean destroyed;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (destroyed) {
                return;
            }
            AMapLocationClientOption current = option;
            AMapLocation location = locate(current);
            if (listener != null) {
                listener.onLocationChanged(location);
            }
            if (!current.onceLocation && !destroyed) {
                handler.postDelayed(this, AMapLocationClientOption.INTERVAL_MILLIS);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option == null ? new AMapLocationClientOption() : option.copy();
    }

    /** Starts locating again: any reports still pending from an earlier start are dropped. */
    public void startLocation() {
        if (destroyed) {
            return;
        }
        handler.removeCallbacks(report);
        handler.post(report);
    }

    /**
     * This stub has no stopLocation, unlike the SDK client, so with onceLocation off the 2-second
     * reports repeat until this call ends them for good.
     */
    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacks(report);
        listener = null;
    }

    private AMapLocation locate(AMapLocationClientOption current) {
        AMapLocation location = new AMapLocation("lbs");
        location.setTime(System.currentTimeMillis());
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION)
                && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            location.setErrorCode(ERROR_NO_PERMISSION);
            location.setErrorInfo("missing location permission");
            return location;
        }
        ConfiguredPlace place;
        try {
            place = ConfiguredPlace.read(context);
        } catch (IllegalArgumentException e) {
            location.setErrorCode(ERROR_INVALID_PARAMETER);
            location.setErrorInfo(e.getMessage());
            return location;
        }
        location.setLatitude(place.latitude);
        location.setLongitude(place.longitude);
        location.setAddress(current.needAddress ? place.address : "");
        return location;
    }

    private boolean granted(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
