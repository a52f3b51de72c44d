// Stand-in for the measurement SDK's eSIM status (not in this build).
// Registered for ESIM_STATUS; it reads no record, so a run finishes without a result.
package unnamed;

public class EsimStatusMeasurement extends RecordMeasurement {
    public EsimStatusMeasurement() {
        super(MeasurementType.ESIM_STATUS);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
