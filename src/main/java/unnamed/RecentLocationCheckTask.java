/*
 * Check task that creates a LocationChecker during configure and hands it out as its single
 * result; both configure and getSingleResult call finish().
 */
package unnamed;

import androidx.annotation.NonNull;

/**
 * Before initialize(), checker is null and getSingleResult() returns null.
 */
public class RecentLocationCheckTask extends CheckTaskBase implements CheckTask {
    public LocationChecker checker;

    @Override
    public void configure(RoutineInstruction routineInstruction) {
        // Each configure call replaces any earlier checker with a new one.
        checker = new LocationChecker();
        finish();
    }

    @NonNull
    @Override
    public MeasurementType getType() {
        return MeasurementType.CHECK_HAS_RECENT_LOCATION;
    }

    @Override
    public ContentValuesProvider getSingleResult() {
        finish();
        return checker;
    }

    @Override
    public int getResultCount() {
        // The count is always zero, independent of whether a checker exists.
        return 0;
    }
}
