/*
 * Base for one-shot check tasks. configure ignores its instruction, calls measure, keeps the
 * record and finishes; getSingleResult then returns that record.
 */
package unnamed;

/**
 * A measurement that reads one record when run and then finishes.
 */
public abstract class RecordMeasurement extends CheckTaskBase implements CheckTask {
    public final MeasurementType type;
    public ContentValuesProvider result;

    public RecordMeasurement(MeasurementType type) {
        this.type = type;
    }

    /**
     * The record read now, or null when there is nothing to read on this device.
     */
    public abstract ContentValuesProvider measure();

    @Override
    public void configure(RoutineInstruction instruction) {
        // The result is stored before finish, so anything finish notifies can already read it
        // through getSingleResult.
        result = measure();
        finish();
    }

    @Override
    public MeasurementType getType() {
        return type;
    }

    @Override
    public ContentValuesProvider getSingleResult() {
        return result;
    }
}
