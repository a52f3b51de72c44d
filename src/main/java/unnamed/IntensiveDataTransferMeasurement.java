/*
 * A record measurement of type CHECK_INTENSIVE_DATA_TRANSFER whose measure returns a new
 * IntensiveTransferSource on each call.
 */
package unnamed;

public class IntensiveDataTransferMeasurement extends RecordMeasurement {
    public IntensiveDataTransferMeasurement() {
        super(MeasurementType.CHECK_INTENSIVE_DATA_TRANSFER);
    }

    @Override
    public ContentValuesProvider measure() {
        return new IntensiveTransferSource();
    }
}
