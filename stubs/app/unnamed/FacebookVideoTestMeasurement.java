// Stand-in for the measurement SDK's Facebook video test (not in this build).
// Registered for CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST; it reads no record, so a run finishes without a result.
package unnamed;

public class FacebookVideoTestMeasurement extends RecordMeasurement {
    public FacebookVideoTestMeasurement() {
        super(MeasurementType.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
