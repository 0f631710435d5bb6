/*
 * Keeps the device's newest known location in a static field shared by all callers. initLocation
 * first checks for fine or coarse permission; without either it only requests them when given an
 * Activity and returns, so updates begin on a later call. With permission it creates one listener
 * per process, seeds lastLocation with the newest cached fix across enabled providers, and
 * subscribes each provider. getLastLocation returns what is stored, which is null until a fix
 * exists.
 */
package com.eltenex.mtshchildside.CommonUtil;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Keeps the phone's last known location (for the SOS request), from LocationManager updates
 * started once location is permitted.
 */
public class LocationUtils {
    private static Location lastLocation;
    private static LocationListener listener;

    public static void initLocation(Context context) {
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Either permission alone is enough to continue.
        if (!fine && !coarse) {
            // ask once from a screen (request code 2, which SplashActivity ignores); updates start on a later call
            if (context instanceof Activity) {
                // A plain Context cannot show the prompt, so in that case the call just returns
                // without asking.
                ActivityCompat.requestPermissions((Activity) context, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
            }
            return;
        }
        // A kept listener means updates are already requested; this stops duplicate subscriptions
        // on repeated calls.
        if (listener != null) {
            return;
        }
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each update replaces the stored fix regardless of its time or accuracy.
                lastLocation = location;
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // The application context keeps the manager from holding on to the calling screen.
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Only providers enabled at this moment are subscribed.
        for (String provider : manager.getProviders(true)) {
            Location known = manager.getLastKnownLocation(provider);
            // The newest cached fix wins: a GPS fix at time 1000 and a network fix at 2000 leave
            // the network one.
            if (known != null && (lastLocation == null || known.getTime() > lastLocation.getTime())) {
                lastLocation = known;
            }
            // Updates come at most every 60000 ms and 50 m, and are delivered on the main looper,
            // so the listener runs on the main thread.
            manager.requestLocationUpdates(provider, 60000, 50, listener, Looper.getMainLooper());
        }
    }

    public static Location getLastLocation() {
        return lastLocation;
    }
}
