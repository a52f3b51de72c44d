package unnamed;

/**
 * Registered for CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST; this build reads no record for it, so a run finishes without a result.
 */
public class YoutubeVideoTestMeasurement extends RecordMeasurement {
    public YoutubeVideoTestMeasurement() {
        super(MeasurementType.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
