package unnamed;

/**
 * Registered for CORE_X_OPENSIGNAL_EXOPLAYER_VIDEOTEST; this build reads no record for it, so a run finishes without a result.
 */
public class OpensignalVideoTestMeasurement extends RecordMeasurement {
    public OpensignalVideoTestMeasurement() {
        super(MeasurementType.CORE_X_OPENSIGNAL_EXOPLAYER_VIDEOTEST);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
