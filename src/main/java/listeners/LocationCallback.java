/*
 * Single-method callback, called once per location fix.
 */
package listeners;

import android.location.Location;

/**
 * Receives each fix that LocationTracker gets from the LocationManager.
 */
public interface LocationCallback {
    void onLocationReceived(Location location);
}
