package unnamed;

/**
 * Registered for PRESSURE; this build reads no record for it, so a run finishes without a result.
 */
public class PressureMeasurement extends RecordMeasurement {
    public PressureMeasurement() {
        super(MeasurementType.PRESSURE);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
