// Stand-in for the measurement SDK's core measurement (not in this build).
// Registered for CORE; it reads no record, so a run finishes without a result.
package unnamed;

public class CoreMeasurement extends RecordMeasurement {
    public CoreMeasurement() {
        super(MeasurementType.CORE);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
