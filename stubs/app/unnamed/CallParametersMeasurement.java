// Stand-in for the measurement SDK's call parameters (not in this build).
// Registered for CALL_PARAMETERS; it reads no record, so a run finishes without a result.
package unnamed;

public class CallParametersMeasurement extends RecordMeasurement {
    public CallParametersMeasurement() {
        super(MeasurementType.CALL_PARAMETERS);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
