package unnamed;

import androidx.annotation.NonNull;

/**
 * Before initialize(), checker is null and createCheck() returns null.
 */
public class RecentLocationCheckTask extends CheckTaskBase implements CheckTask {
    public LocationChecker checker;

    @Override
    public void initialize(RoutineInstruction routineInstruction) {
        checker = new LocationChecker();
    }

    @NonNull
    @Override
    public MeasurementType getType() {
        return MeasurementType.CHECK_HAS_RECENT_LOCATION;
    }

    @Override
    public ContentValuesProvider createCheck() {
        // Each call returns the same checker instance after prepare().
        prepare();
        return checker;
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
