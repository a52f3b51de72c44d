// Stand-in for the measurement SDK's per-app data usage (not in this build).
// Registered for APP_DATA_USAGE; it reads no record, so a run finishes without a result.
package unnamed;

public class AppDataUsageMeasurement extends RecordMeasurement {
    public AppDataUsageMeasurement() {
        super(MeasurementType.APP_DATA_USAGE);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
