/*
 * Carries one LocationFix, or null, into ContentValues and reports EMPTY as its trigger.
 */
package unnamed;

import android.content.ContentValues;

/**
 * The newest known location, if any.
 */
public class LocationResult implements ContentValuesProvider {
    public final LocationFix location;

    public LocationResult(LocationFix location) {
        this.location = location;
    }

    public LocationResult getDetails() {
        // Returns this same instance; the result serves as its own details object.
        return this;
    }

    public LocationFix getLocation() {
        return location;
    }

    @Override
    public MonitorScheduler.Trigger getTrigger() {
        return MonitorScheduler.Trigger.EMPTY;
    }

    @Override
    public ContentValues fillValues(ContentValues values) {
        // With no fix, the three location keys are left out rather than written as null.
        if (location != null) {
            values.put("LOCATION_LATITUDE", location.latitude);
            values.put("LOCATION_LONGITUDE", location.longitude);
            values.put("LOCATION_ACCURACY", location.accuracy);
        }
        return values;
    }
}
