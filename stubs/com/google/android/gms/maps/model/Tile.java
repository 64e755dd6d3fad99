// Stands in for the Google Maps SDK model (see com.google.android.gms.maps.GoogleMap): one map tile image
// (android-maps-utils' heatmap builds these).
package com.google.android.gms.maps.model;

public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
