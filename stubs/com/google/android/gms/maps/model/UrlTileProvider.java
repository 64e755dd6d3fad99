// Stands in for the Google Maps SDK model (see com.google.android.gms.maps.GoogleMap): tiles fetched from a URL.
package com.google.android.gms.maps.model;

import java.io.InputStream;
import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {
    private final int width;
    private final int height;

    public UrlTileProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract URL getTileUrl(int x, int y, int zoom);

    /** NO_TILE where the URL is null; null (try again later) where the fetch fails. */
    @Override
    public final Tile getTile(int x, int y, int zoom) {
        URL url = getTileUrl(x, y, zoom);
        if (url == null) return NO_TILE;
        try (InputStream in = url.openStream()) {
            return new Tile(width, height, in.readAllBytes());
        } catch (Exception e) {
            return null;
        }
    }
}
