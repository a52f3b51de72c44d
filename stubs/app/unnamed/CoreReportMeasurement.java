// Stand-in for the measurement SDK's core report (not in this build).
// Registered for CORE_X_REPORT; it reads no record, so a run finishes without a result.
package unnamed;

public class CoreReportMeasurement extends RecordMeasurement {
    public CoreReportMeasurement() {
        super(MeasurementType.CORE_X_REPORT);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
