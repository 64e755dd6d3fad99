// Stands in for the Google Maps SDK (see GoogleMap): the map's on-screen controls, which nothing draws here.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
