package unnamed;

/**
 * Registered for CELL_SCAN; this build reads no record for it, so a run finishes without a result.
 */
public class CellScanMeasurement extends RecordMeasurement {
    public CellScanMeasurement() {
        super(MeasurementType.CELL_SCAN);
    }

    @Override
    public ContentValuesProvider measure() {
        return null;
    }
}
