// Stand-in for the measurement SDK's system status (not in this build).
// Registered for SYSTEM_STATUS; it reads no record, so a run finishes without a result.
package unnamed;

public class SystemStatusMeasurement extends RecordMeasurement {
    public SystemStatusMeasurement() {
        super(MeasurementType.SYSTEM_STATUS);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
