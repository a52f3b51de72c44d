package unnamed;

/**
 * Registered for NETWORK_CAPABILITIES; this build reads no record for it, so a run finishes without a result.
 */
public class NetworkCapabilitiesMeasurement extends RecordMeasurement {
    public NetworkCapabilitiesMeasurement() {
        super(MeasurementType.NETWORK_CAPABILITIES);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
