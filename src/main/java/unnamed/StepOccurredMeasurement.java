package unnamed;

/**
 * Registered for STEP_OCCURRED; this build reads no record for it, so a run finishes without a result.
 */
public class StepOccurredMeasurement extends RecordMeasurement {
    public StepOccurredMeasurement() {
        super(MeasurementType.STEP_OCCURRED);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
