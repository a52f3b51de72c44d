package unnamed;

/**
 * Registered for ESIM_STATUS; this build reads no record for it, so a run finishes without a result.
 */
public class EsimStatusMeasurement extends RecordMeasurement {
    public EsimStatusMeasurement() {
        super(MeasurementType.ESIM_STATUS);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
