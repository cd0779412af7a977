/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderClient (Google Play services):
 * answers the device's last known location from Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {

    private final Context mContext;

    FusedLocationProviderClient(Context context) {
        mContext = context;
    }

    /**
     * The GPS provider's last known location, else the network provider's, else null.
     * The caller must hold the location permission.
     */
    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        if (manager != null) {
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
        return new Task<>(location);
    }
}
