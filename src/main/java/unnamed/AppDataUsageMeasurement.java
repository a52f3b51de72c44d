package unnamed;

/**
 * Registered for APP_DATA_USAGE; this build reads no record for it, so a run finishes without a result.
 */
public class AppDataUsageMeasurement extends RecordMeasurement {
    public AppDataUsageMeasurement() {
        super(MeasurementType.APP_DATA_USAGE);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
