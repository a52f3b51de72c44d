/*
 * Picks, across all providers including disabled ones, the last known fix with the latest time and
 * wraps it as a LocationResult. Without a manager, permission or any fix, the result holds null.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The newest last-known location of the location providers.
 */
public class LocationMeasurement extends RecordMeasurement {
    public LocationMeasurement() {
        super(MeasurementType.LOCATION);
    }

    @Override
    public ContentValuesProvider measure() {
        Location newest = null;
        LocationManager manager = (LocationManager) AppContext.context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null && PermissionStatus.InstanceHolder.instance.hasLocationPermission()) {
            for (String provider : manager.getProviders(false)) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    // The comparison is strictly greater, so on equal times the provider listed
                    // first is kept.
                    if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                        newest = location;
                    }
                } catch (SecurityException ignored) {
                }
            }
        }
        // Only latitude, longitude and accuracy are kept from the Location.
        return new LocationResult(newest == null ? null : new LocationFix(newest.getLatitude(), newest.getLongitude(), newest.getAccuracy()));
    }
}
