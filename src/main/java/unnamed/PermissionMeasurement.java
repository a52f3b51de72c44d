package unnamed;

/**
 * Registered for PERMISSION_MEASUREMENT; this build reads no record for it, so a run finishes without a result.
 */
public class PermissionMeasurement extends RecordMeasurement {
    public PermissionMeasurement() {
        super(MeasurementType.PERMISSION_MEASUREMENT);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
