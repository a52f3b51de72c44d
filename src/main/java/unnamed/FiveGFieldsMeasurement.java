package unnamed;

/**
 * Registered for FIVE_G_FIELDS; this build reads no record for it, so a run finishes without a result.
 */
public class FiveGFieldsMeasurement extends RecordMeasurement {
    public FiveGFieldsMeasurement() {
        super(MeasurementType.FIVE_G_FIELDS);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
