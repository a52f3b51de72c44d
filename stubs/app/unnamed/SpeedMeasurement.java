// Stand-in for the measurement SDK's speed measurement (not in this build).
// Registered for SPEED; it reads no record, so a run finishes without a result.
package unnamed;

public class SpeedMeasurement extends RecordMeasurement {
    public SpeedMeasurement() {
        super(MeasurementType.SPEED);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
