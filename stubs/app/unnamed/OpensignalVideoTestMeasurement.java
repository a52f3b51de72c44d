// Stand-in for the measurement SDK's own-server video test (not in this build).
// Registered for CORE_X_OPENSIGNAL_EXOPLAYER_VIDEOTEST; it reads no record, so a run finishes without a result.
package unnamed;

public class OpensignalVideoTestMeasurement extends RecordMeasurement {
    public OpensignalVideoTestMeasurement() {
        super(MeasurementType.CORE_X_OPENSIGNAL_EXOPLAYER_VIDEOTEST);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
