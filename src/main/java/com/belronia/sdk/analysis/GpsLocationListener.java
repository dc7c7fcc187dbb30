/*
 * Receives the location updates that LocationTracker.requestLocation registers. It copies the
 * first non-null fix into the tracker's latitude and longitude, saves both as strings under
 * gps_lat and gps_lon in XJ_TRACKING, then unregisters itself, so each registration yields at most
 * one fix. When a provider becomes enabled it asks the tracker to request a location again.
 */
package com.belronia.sdk.analysis;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class GpsLocationListener implements LocationListener {
    public final LocationTracker locationTracker;

    public GpsLocationListener(LocationTracker locationTracker) {
        this.locationTracker = locationTracker;
    }

    @Override
    public final void onLocationChanged(Location location) {
        if (location != null) {
            locationTracker.latitude = location.getLatitude();
            locationTracker.longitude = location.getLongitude();
            // Saved as strings, which LocationTracker's constructor parses back on the next start.
            SharedPreferences.Editor latEditor = locationTracker.context.getSharedPreferences("XJ_TRACKING", Context.MODE_PRIVATE).edit();
            latEditor.putString("gps_lat", String.valueOf(locationTracker.latitude));
            latEditor.commit();
            SharedPreferences.Editor lonEditor = locationTracker.context.getSharedPreferences("XJ_TRACKING", Context.MODE_PRIVATE).edit();
            lonEditor.putString("gps_lon", String.valueOf(locationTracker.longitude));
            lonEditor.commit();
            DeviceUtils.logDebug("get gps location!" + locationTracker.latitude + "," + locationTracker.longitude);
            // Removing the listener after the first fix stops the 100 ms update stream that
            // requestLocation started.
            if (locationTracker.locationManager != null) {
                locationTracker.locationManager.removeUpdates(this);
            }
        }
    }

    @Override
    public final void onStatusChanged(final String provider, final int status, final Bundle extras) {
    }

    @Override
    public final void onProviderEnabled(final String provider) {
        // When no last known fix exists, this retry registers this same listener again.
        locationTracker.requestLocation();
    }

    @Override
    public final void onProviderDisabled(final String provider) {
    }
}
