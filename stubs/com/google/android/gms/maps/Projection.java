// Stands in for the Google Maps SDK (see GoogleMap): the map's visible region.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion region;

    Projection(LatLng southwest, LatLng northeast) {
        region = new VisibleRegion(new LatLngBounds.Builder().include(southwest).include(northeast).build());
    }

    public VisibleRegion getVisibleRegion() {
        return region;
    }
}
