package unnamed;

/**
 * Registered for PUBLIC_IP; this build reads no record for it, so a run finishes without a result.
 */
public class PublicIpMeasurement extends RecordMeasurement {
    public PublicIpMeasurement() {
        super(MeasurementType.PUBLIC_IP);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
