package unnamed;

/**
 * Registered for CALL_PARAMETERS; this build reads no record for it, so a run finishes without a result.
 */
public class CallParametersMeasurement extends RecordMeasurement {
    public CallParametersMeasurement() {
        super(MeasurementType.CALL_PARAMETERS);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
