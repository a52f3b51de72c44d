package unnamed;

/**
 * Registered for CORE; this build reads no record for it, so a run finishes without a result.
 */
public class CoreMeasurement extends RecordMeasurement {
    public CoreMeasurement() {
        super(MeasurementType.CORE);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
