/*
 * Takes a location once, at construction. It picks the newest last-known fix among the enabled
 * providers, but only when fine location permission is granted. It does not request updates.
 */
package appfor.city.classes;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * Latest known location among the enabled providers, when the location permission is granted.
 */
public class GPSTracker {
    private Location location;

    public GPSTracker(Context context) {
        // Without the permission the location stays null, and canGetLocation returns false.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are asked, and each one returns its cached fix or null.
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            // The fix with the latest timestamp wins. For example, with fixes at 10:00 and 10:05,
            // the 10:05 fix is kept.
            if (l != null && (location == null || l.getTime() > location.getTime())) location = l;
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    /**
     * Call only after canGetLocation returns true, because location is null otherwise.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }
}
