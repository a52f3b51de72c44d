/*
 * Computes once, in the constructor, whether any provider's last known fix is recent. It then
 * reports that result both as a trigger and as a HAS_RECENT_LOCATION column.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Whether a known location is at most MAX_AGE ms old, read when made.
 */
public class LocationChecker implements ContentValuesProvider {
    /**
     * 600000 ms is ten minutes.
     */
    public static final long MAX_AGE = 600000L;
    public final boolean hasRecentLocation;

    public LocationChecker() {
        long newest = 0L;
        LocationManager manager = (LocationManager) AppContext.context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null && new PermissionStatus().hasLocationPermission()) {
            // false includes disabled providers, and a SecurityException from one provider is
            // swallowed so the rest are still read.
            for (String provider : manager.getProviders(false)) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null) {
                        newest = Math.max(newest, location.getTime());
                    }
                } catch (SecurityException ignored) {
                }
            }
        }
        // newest stays 0 when there is no manager, no permission or no fix, which reads as no
        // recent location; e.g. a fix 300000 ms old passes and one 700000 ms old fails.
        hasRecentLocation = newest > 0 && System.currentTimeMillis() - newest <= MAX_AGE;
    }

    @Override
    public MonitorScheduler.Trigger getTrigger() {
        return hasRecentLocation ? MonitorScheduler.Trigger.HAS_RECENT_LOCATION : MonitorScheduler.Trigger.LACKS_RECENT_LOCATION;
    }

    @Override
    public ContentValues fillValues(ContentValues values) {
        values.put("HAS_RECENT_LOCATION", hasRecentLocation);
        return values;
    }
}
