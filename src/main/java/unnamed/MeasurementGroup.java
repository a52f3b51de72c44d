/*
 * Extends Measurement with an optional set of continuous monitors; the default returns a new,
 * empty, mutable set on every call.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * A measurement that may need continuous monitors running; none unless it says.
 */
public interface MeasurementGroup extends Measurement {
    default Set<ContinuousMonitor> getContinuousMonitors() {
        return new HashSet<>();
    }
}
