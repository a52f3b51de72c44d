package unnamed;

/**
 * Registered for CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST; this build reads no record for it, so a run finishes without a result.
 */
public class NetflixVideoTestMeasurement extends RecordMeasurement {
    public NetflixVideoTestMeasurement() {
        super(MeasurementType.CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
