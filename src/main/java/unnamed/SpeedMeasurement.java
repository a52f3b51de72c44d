package unnamed;

/**
 * Registered for SPEED; this build reads no record for it, so a run finishes without a result.
 */
public class SpeedMeasurement extends RecordMeasurement {
    public SpeedMeasurement() {
        super(MeasurementType.SPEED);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
