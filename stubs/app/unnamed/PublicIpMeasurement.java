// Stand-in for the measurement SDK's public IP lookup (not in this build).
// Registered for PUBLIC_IP; it reads no record, so a run finishes without a result.
package unnamed;

public class PublicIpMeasurement extends RecordMeasurement {
    public PublicIpMeasurement() {
        super(MeasurementType.PUBLIC_IP);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
