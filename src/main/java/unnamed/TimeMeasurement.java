/*
 * Each measure call returns a new TimeRecord stamped with the current wall-clock time in epoch
 * milliseconds.
 */
package unnamed;

public class TimeMeasurement extends RecordMeasurement {
    public TimeMeasurement() {
        super(MeasurementType.TIME);
    }

    @Override
    public ContentValuesProvider measure() {
        TimeRecord record = new TimeRecord();
        record.time = System.currentTimeMillis();
        return record;
    }
}
