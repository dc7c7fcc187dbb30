/*
 * Tracks the device's coordinates for device info. The constructor picks the GPS provider when
 * fine location is granted, the network provider when only coarse location is granted, and none
 * otherwise, and it restores the coordinates last saved under gps_lat and gps_lon. requestLocation
 * either takes a last known fix and saves it, or registers GpsLocationListener to receive one.
 * toString renders the pair for DeviceInfo.geoInfo, and the static instance field holds the one
 * shared tracker.
 */
package com.belronia.sdk.analysis;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

public final class LocationTracker {
    public final Context context;
    public final LocationManager locationManager;
    /**
     * The listener holds this tracker and writes its latitude and longitude fields directly.
     */
    public final GpsLocationListener gpsListener = new GpsLocationListener(this);
    public String provider;
    public double latitude;
    public double longitude;

    public static LocationTracker instance;

    public LocationTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (DeviceUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (DeviceUtils.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
            provider = LocationManager.NETWORK_PROVIDER;
        }

        // '_default_' marks a value that was never saved; it and any unparsable string both leave
        // the coordinate at 0.0.
        final String lat = context.getSharedPreferences("XJ_TRACKING", Context.MODE_PRIVATE).getString("gps_lat", "_default_");
        if ("_default_".equals(lat)) {
            latitude = 0.0;
        } else {
            try {
                latitude = Double.parseDouble(lat);
            } catch (final NumberFormatException nfe) {
                latitude = 0.0;
            }
        }
        final String lon = context.getSharedPreferences("XJ_TRACKING", Context.MODE_PRIVATE).getString("gps_lon", "_default_");
        if ("_default_".equals(lon)) {
            longitude = 0.0;
        } else {
            try {
                longitude = Double.parseDouble(lon);
            } catch (final NumberFormatException nfe) {
                longitude = 0.0;
            }
        }
    }

    /**
     * set latitude and longitude
     */
    public final void requestLocation() {
        // A null provider means neither location permission was granted, so nothing is read or
        // registered.
        if (provider == null) {
            DeviceUtils.logDebug("Need gps permission!");
            return;
        }
        try {
            Location lastLocation = locationManager.getLastKnownLocation(provider);
            //无法定位获取经纬度
            if (lastLocation == null) {
                // Falls back to the network provider's last fix; this also runs when the chosen
                // provider already is the network one.
                lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (lastLocation != null) {
                latitude = lastLocation.getLatitude();
                longitude = lastLocation.getLongitude();
                SharedPreferences.Editor latEditor = context.getSharedPreferences("XJ_TRACKING", Context.MODE_PRIVATE).edit();
                latEditor.putString("gps_lat", String.valueOf(latitude));
                latEditor.commit();
                SharedPreferences.Editor lonEditor = context.getSharedPreferences("XJ_TRACKING", Context.MODE_PRIVATE).edit();
                lonEditor.putString("gps_lon", String.valueOf(longitude));
                lonEditor.commit();
            } else {
                DeviceUtils.logDebug("Get deivce gps failed!");
                // Asks for updates at most every 100 ms with no minimum distance. This needs a
                // calling thread with a Looper; a failure such as a missing Looper is only logged
                // by the catch below.
                locationManager.requestLocationUpdates(provider, 100L, 0.0F, gpsListener);
            }
        } catch (Exception e) {
            DeviceUtils.logDebug("Get deivce gps failed!" + e.getMessage());
        }
    }

    @Override
    public final String toString() {
        // Exactly 0,0 counts as no fix and shows as 'unknown'; otherwise, for example, 48.5 and
        // 2.25 give '48.5|2.25'.
        if (latitude == 0 && longitude == 0) {
            return "unknown";
        }
        return latitude + "|" + longitude;
    }
}
