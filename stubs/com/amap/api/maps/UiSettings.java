// Stand-in for the AMap SDK (com.amap.api), which the registry doesn't serve: the map's on-screen
// controls. The placeholder map draws no controls, so the choice is only kept.
package com.amap.api.maps;

public final class UiSettings {

    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
