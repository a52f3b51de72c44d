// Stand-in for the measurement SDK's YouTube video test (not in this build).
// Registered for CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST; it reads no record, so a run finishes without a result.
package unnamed;

public class YoutubeVideoTestMeasurement extends RecordMeasurement {
    public YoutubeVideoTestMeasurement() {
        super(MeasurementType.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
