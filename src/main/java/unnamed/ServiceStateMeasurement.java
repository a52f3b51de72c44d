package unnamed;

/**
 * Registered for SERVICE_STATE; this build reads no record for it, so a run finishes without a result.
 */
public class ServiceStateMeasurement extends RecordMeasurement {
    public ServiceStateMeasurement() {
        super(MeasurementType.SERVICE_STATE);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
