/*
 * Abstracts a location source: start or stop updates, read a fresh or possibly stale fix, and
 * optionally receive each update with the previous one.
 */
package com.briveren.qualcommdiagmonitor;

import android.location.Location;

public interface LocationTracker
{
    boolean hasLocation();

    boolean hasPossiblyStaleLocation();

    Location getLocation();

    Location getPossiblyStaleLocation();

    void start();

    void start(LocationUpdateListener coordinateCallback);

    void stop();

    interface LocationUpdateListener
    {
        void onUpdate(Location oldLocation, long oldTimeStamp, Location newLocation, long newTimeStamp);
    }
}
