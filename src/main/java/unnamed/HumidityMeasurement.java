package unnamed;

/**
 * Registered for HUMIDITY; this build reads no record for it, so a run finishes without a result.
 */
public class HumidityMeasurement extends RecordMeasurement {
    public HumidityMeasurement() {
        super(MeasurementType.HUMIDITY);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
