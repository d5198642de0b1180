/*
 * Takes a one-time position snapshot in the constructor and never refreshes it. It needs a
 * LocationManager and either location permission, then asks GPS first and the network provider
 * second for a last known fix, keeping the first fix found. The getters only read that snapshot.
 */
package com.dratavo.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * Last known position of the device, from the GPS or the network provider. 0.0 when there is no
 * fix or no location permission.
 */
public class GPSTracker {
    private Location location;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return;
        // Either fine or coarse permission is enough to try both providers.
        boolean permitted = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!permitted) return;
        try {
            // The order gives GPS precedence: if GPS is enabled but has no fix while the network
            // provider has one, the network fix is used.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null) {
                        location = last;
                        break;
                    }
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // A provider error leaves no fix, so both getters return 0.0.
            location = null;
        }
    }

    public double getLatitude() {
        // 0.0 is also a real coordinate, so a missing fix cannot be told apart from a point on the
        // equator or prime meridian.
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0.0 : location.getLongitude();
    }
}
