package unnamed;

/**
 * Registered for CURRENT_CELL_LOC; this build reads no record for it, so a run finishes without a result.
 */
public class CurrentCellLocationMeasurement extends RecordMeasurement {
    public CurrentCellLocationMeasurement() {
        super(MeasurementType.CURRENT_CELL_LOC);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
