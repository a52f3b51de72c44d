package unnamed;

/**
 * Registered for TEMPERATURE; this build reads no record for it, so a run finishes without a result.
 */
public class TemperatureMeasurement extends RecordMeasurement {
    public TemperatureMeasurement() {
        super(MeasurementType.TEMPERATURE);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
