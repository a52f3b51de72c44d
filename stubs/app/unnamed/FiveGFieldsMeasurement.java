// Stand-in for the measurement SDK's 5G fields (not in this build).
// Registered for FIVE_G_FIELDS; it reads no record, so a run finishes without a result.
package unnamed;

public class FiveGFieldsMeasurement extends RecordMeasurement {
    public FiveGFieldsMeasurement() {
        super(MeasurementType.FIVE_G_FIELDS);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
