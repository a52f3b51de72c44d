// Stand-in for the measurement SDK's Netflix video test (not in this build).
// Registered for CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST; it reads no record, so a run finishes without a result.
package unnamed;

public class NetflixVideoTestMeasurement extends RecordMeasurement {
    public NetflixVideoTestMeasurement() {
        super(MeasurementType.CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
