// Stands in for the Google Maps SDK model (see com.google.android.gms.maps.GoogleMap): the source of an overlay's tiles.
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
