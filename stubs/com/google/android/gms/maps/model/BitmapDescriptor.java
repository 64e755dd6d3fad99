// Stands in for the Google Maps SDK model (see com.google.android.gms.maps.GoogleMap): a marker image.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Read-back for a run: the image a device would draw. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
