package unnamed;

/**
 * Registered for LIGHT; this build reads no record for it, so a run finishes without a result.
 */
public class LightMeasurement extends RecordMeasurement {
    public LightMeasurement() {
        super(MeasurementType.LIGHT);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
