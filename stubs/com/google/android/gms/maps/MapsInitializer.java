// Stands in for the Google Maps SDK (see GoogleMap): there is no Play services renderer to start.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
