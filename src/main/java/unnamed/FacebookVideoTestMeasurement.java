package unnamed;

/**
 * Registered for CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST; this build reads no record for it, so a run finishes without a result.
 */
public class FacebookVideoTestMeasurement extends RecordMeasurement {
    public FacebookVideoTestMeasurement() {
        super(MeasurementType.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
