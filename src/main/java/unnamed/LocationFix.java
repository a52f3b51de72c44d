/*
 * Immutable fix as Location reports it: latitude and longitude in degrees, accuracy in meters.
 */
package unnamed;

public class LocationFix {
    public final double latitude;
    public final double longitude;
    public final float accuracy;

    public LocationFix(double latitude, double longitude, float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }
}
