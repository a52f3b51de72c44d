package unnamed;

/**
 * Registered for SYSTEM_STATUS; this build reads no record for it, so a run finishes without a result.
 */
public class SystemStatusMeasurement extends RecordMeasurement {
    public SystemStatusMeasurement() {
        super(MeasurementType.SYSTEM_STATUS);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
