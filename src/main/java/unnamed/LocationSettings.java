/*
 * Holds two thread-safe flags, one for power-balanced location and one for location in general.
 * Both are false until set, and the text form lists each flag.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public class LocationSettings {
    public AtomicBoolean mBalancePowerEnabled = new AtomicBoolean(false);
    public AtomicBoolean mLocationEnabled = new AtomicBoolean(false);

    @Override
    public String toString() {
        return BundleBuilder.stringBuilder("LocationSettings{mBalancePowerEnabled=").append(mBalancePowerEnabled).append(", mLocationEnabled=").append(mLocationEnabled).append('}').toString();
    }
}
