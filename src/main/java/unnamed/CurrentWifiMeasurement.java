package unnamed;

/**
 * Registered for CURRENT_WIFI; this build reads no record for it, so a run finishes without a result.
 */
public class CurrentWifiMeasurement extends RecordMeasurement {
    public CurrentWifiMeasurement() {
        super(MeasurementType.CURRENT_WIFI);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
