/*
 * Drives location updates for an Activity. requestLocation checks permission first, then whether
 * any provider is on, and only then registers this object with every enabled provider; each fix
 * goes straight to the callback on the main looper. The permission result (102) and the settings
 * result (1) go back to the Activity, and nothing here continues after them, so the Activity has
 * to call again. Registration holds this listener until stopLocationUpdates removes it.
 */
package gps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import listeners.LocationCallback;

/**
 * Gets location fixes for the stamp screens and hands each one to their callback. Asks for the
 * location permission (request 102) or for location to be turned on (request 1) when needed.
 */
public class LocationTracker implements LocationListener {
    private final Activity activity;
    private final LocationCallback callback;
    private final LocationManager locationManager;

    public LocationTracker(Activity activity, LocationCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /** True when a location provider is enabled. */
    public boolean canGetLocation() {
        // Either provider is enough; when both are off, requestLocation sends the user to the
        // settings screen.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void requestLocation() {
        // Only fine location is checked here, although both fine and coarse are requested.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 102);
        } else if (!canGetLocation()) {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
        } else {
            startLocationUpdates();
        }
    }

    @SuppressWarnings("MissingPermission")
    public void startLocationUpdates() {
        // Providers turned on after this call are not picked up, since onProviderEnabled does
        // nothing.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // Zero minimum time and distance ask for every update the provider gives,
                // delivered on the main thread.
                locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
            }
        }
    }

    public void stopLocationUpdates() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        callback.onLocationReceived(location);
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
}
