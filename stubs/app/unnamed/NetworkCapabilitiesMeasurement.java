// Stand-in for the measurement SDK's network capabilities (not in this build).
// Registered for NETWORK_CAPABILITIES; it reads no record, so a run finishes without a result.
package unnamed;

public class NetworkCapabilitiesMeasurement extends RecordMeasurement {
    public NetworkCapabilitiesMeasurement() {
        super(MeasurementType.NETWORK_CAPABILITIES);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
