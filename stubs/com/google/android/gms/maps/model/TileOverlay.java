// Stands in for the Google Maps SDK model (see com.google.android.gms.maps.GoogleMap): a tile layer on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final List<TileOverlay> map;
    private final TileProvider tileProvider;
    private boolean visible = true;

    public TileOverlay(TileOverlayOptions o, List<TileOverlay> map) {
        this.map = map;
        tileProvider = o.getTileProvider();
    }

    /** Read-back for a run: where a renderer would fetch this layer's tiles. */
    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        map.remove(this);
    }
}
