package unnamed;

/**
 * Registered for CORE_X_REPORT; this build reads no record for it, so a run finishes without a result.
 */
public class CoreReportMeasurement extends RecordMeasurement {
    public CoreReportMeasurement() {
        super(MeasurementType.CORE_X_REPORT);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
