/*
 * Implements LocationTracker on Android's LocationManager for one provider, network or GPS, chosen
 * at construction. start registers this object for updates with a minimum interval of 5000 ms and
 * a minimum distance of 5 m. onLocationChanged stores each fix with its wall-clock arrival time,
 * first passing the old and new fix to the listener if one is set. hasLocation and getLocation
 * treat a stored fix as current for only 25 s. The possibly-stale variants fall back to the
 * provider's last known location when nothing is stored.
 */
package com.briveren.qualcommdiagmonitor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

public class ProviderLocationTracker implements LocationListener, LocationTracker {
    private LocationManager lm;
    private String provider;
    private Context context;
    private boolean isRunning;
    private Location lastLocation;
    /**
     * Arrival time of lastLocation in wall-clock milliseconds; 0 before the first update.
     */
    private long lastTime;
    private LocationTracker.LocationUpdateListener listener;

    private static final long MIN_UPDATE_TIME = 5000L;
    private static final long MIN_UPDATE_DISTANCE = 5L;

    public enum ProviderType {
        NETWORK,
        GPS
    }

    public ProviderLocationTracker(Context context, ProviderType type) {
        this.context = context;
        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (type == ProviderType.NETWORK) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            provider = LocationManager.GPS_PROVIDER;
        }
    }

    public void start() {
        if (isRunning) {
            //Already running, do nothing
            return;
        }

        //Start getting updates and reset the current location
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without either location permission, start returns silently with isRunning still
            // false, so a later call tries again.
            return;
        }
        isRunning = true;
        lm.requestLocationUpdates(provider, MIN_UPDATE_TIME, MIN_UPDATE_DISTANCE, this);
        // Clears the fix from any earlier run; stop leaves it in place, so it is only dropped
        // here.
        lastLocation = null;
        lastTime = 0;
        return;
    }

    public void start(LocationTracker.LocationUpdateListener coordinateCallback) {
        start();
        // The listener is set even when start returned early, so calling this while running just
        // replaces the listener; stop clears it.
        this.listener = coordinateCallback;
    }

    public void stop() {
        if (isRunning) {
            lm.removeUpdates(this);
            isRunning = false;
            this.listener = null;
        }
    }

    public boolean hasLocation() {
        if (lastLocation == null) {
            return false;
        }
        // Fresh means received within 5 × 5000 = 25000 ms. A fix stored at t=1000 still counts at
        // t=26000 and is rejected at t=26001.
        if (System.currentTimeMillis() - lastTime > 5 * MIN_UPDATE_TIME) {
            return false;
        }
        return true;
    }

    public boolean hasPossiblyStaleLocation() {
        if (lastLocation != null) {
            return true;
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // This local shadows the field; the cached fix is only checked for presence and is not
        // stored.
        Location lastLocation = lm.getLastKnownLocation(provider);
        if (lastLocation == null) {
            return false;
        }
        return true;
    }

    public Location getLocation() {
        if (lastLocation == null) {
            return null;
        }
        if (System.currentTimeMillis() - lastTime > 5 * MIN_UPDATE_TIME) {
            return null;
        }
        return lastLocation;
    }

    public Location getPossiblyStaleLocation() {
        if (lastLocation != null) {
            return lastLocation;
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // Still null when the provider has no cached fix.
        return lm.getLastKnownLocation(provider);
    }

    public void onLocationChanged(Location location) {
        long now = System.currentTimeMillis();
        if (listener != null) {
            // The listener gets the previous fix before it is overwritten; on the first update
            // after start this is null with time 0.
            listener.onUpdate(lastLocation, lastTime, location, now);
        }
        lastLocation = location;
        lastTime = now;
    }

    public void onProviderDisabled(String provider) {
        //Do nothing
    }

    public void onProviderEnabled(String provider) {
        //Do nothing
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
        //Do nothing
    }
}
